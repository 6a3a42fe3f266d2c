package unnamed;

/**
 * Two reusable pools, one of RetryCommand slots and one of Token entries. Each entry's flag is
 * true while free and false while handed out. Each cursor points at the next entry to hand out.
 */
public final class ObjectPool
{    

    public final TileCursor renderer;	
    private RetryCommand[] slots; 
    private int slotCursor;
    private Token[] tokens;
    private int tokenCursor;
	
    public ObjectPool()
    {	
        
	new ResourceTable();
	renderer = new TileCursor();
	slotCursor = 0;
	slots = new RetryCommand[100];
	tokenCursor = 0;
	tokens = new Token[20];	
	// Entry 0 is created up front because the acquire methods read the cursor entry without a null
	// check.
	slots[0] = new RetryCommand(this, 0, null);
	slotCursor = 0;
	tokens[0] = new Token(this, 0, null);
	tokenCursor = 0;
	return;
    }

    public final TileCursor acquireSlot()
    {	// Grab a slot and flag it in use so subsequent calls won't grab the same slot
	// Grab the slot at the current cursor position
	RetryCommand rdr = slots[slotCursor];			
		
	// Then, increment the cursor for the next request and flag this slot used (so we don't return the same slot)
	slotCursor++;
	RetryCommand.setEnabled(rdr, false);
		
	// Seek for a free slot, or initialize if null
	int freeSlot = -1;
	int i;
		
	// The search starts after the entry just handed out. A free entry before it is reached only
	// after a release moves the cursor back, or after resetSlots.
	for (i = slotCursor; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = new RetryCommand(this, i, null);
                freeSlot = i;
                break;
            } else if (RetryCommand.isEnabled(slots[i])) {	// Found a free initialized slot
                freeSlot = i;
                break;
            }
        }
	// If we did not find a free slot, allocate more and choose one of them
	if (freeSlot == -1) {
            // Grows by 100 when no free slot follows the cursor. For example, 100 slots become
            // 200, and the new slot at index 100 becomes the cursor.
            int origLen = slots.length;
            RetryCommand [] oldDrawableSlots = slots;
            slots = new RetryCommand[oldDrawableSlots.length + 100];
            System.arraycopy(oldDrawableSlots, 0, slots, 0, oldDrawableSlots.length);
			
            slots[origLen] = new RetryCommand(this, origLen, null);
            freeSlot = origLen;		
        }
	// The cursor now points at a non-null free slot, which the next acquire relies on.
	slotCursor = freeSlot;
	return rdr;
    }

    private final void growSlots()
    {     
    RetryCommand[] oldDrawableSlots = slots;
    slots = new RetryCommand[oldDrawableSlots.length + 100];
    System.arraycopy(oldDrawableSlots, 0, slots, 0, oldDrawableSlots.length);
    return;
    }

    public final void releaseSlot(TileCursor toRelease)
    {	// If a slot is in range, release it and move the cursor back so the next acquire call can reuse it
    int releaseSlot;
    // The value from getRetryCount is used as the slot's index. Null input and out-of-range values
    // are ignored.
    if(toRelease != null && (releaseSlot = RetryCommand.getRetryCount((RetryCommand) toRelease)) >= 0 && releaseSlot < slots.length)
        {		
            RetryCommand.setEnabled(slots[releaseSlot], true);
            slots[releaseSlot].reset();
		
            if (releaseSlot < slotCursor) {
                slotCursor = releaseSlot;
            }
        }
    }

    /**
     * Frees every handed-out slot without shrinking the array, then moves the cursor back to 0.
     */
    public final void resetSlots()
    {	// Release and reset all used slots
    	int i = 0;
	while (i < slots.length) {
            if ((slots[i] != null) && !RetryCommand.isEnabled(slots[i])) {
                RetryCommand.setEnabled(slots[i], true);
		slots[i].reset();
            }
            i++;
	}


        if(slots.length < 0)
            growSlots();


	if (slots[0] == null) {
            slots[0] = new RetryCommand(this, 0, null);
	}
	slotCursor = 0;
	return;
    }

    /**
     * Same scheme as acquireSlot, with the array growing in steps of 20.
     */
    public final ResourceTable acquireToken()
    {	// Grab a token and flag it in use so subsequent calls won't grab the same token
	// Grab the token at the current cursor position
	Token rto = tokens[tokenCursor];			
		
	// Then, flag this token used and increment the cursor for the next request
	Token.setActive(rto, false);
	tokenCursor++;		
		
	// Seek for a free token, or initialize if null
	int freeSlot = -1;
	int i;
	
		for (i = tokenCursor; i < tokens.length; i++) {
                    if (tokens[i] == null) {
                            tokens[i] = new Token(this, i, null);
                            freeSlot = i;		
                            break;
                    }  else if (Token.isActive(tokens[i])) {
							// Found a free initialized token
							freeSlot = i;
							break;
			}
		}
				
		// If we did not find a free token, allocate more and choose one of them
		if (freeSlot == -1) {
			// For example, 20 tokens become 40, and the new token at index 20 becomes the cursor.
			int origLen = tokens.length;
			Token[] oldDrawableSlots = tokens;
			tokens = new Token[oldDrawableSlots.length + 20];
			System.arraycopy(oldDrawableSlots, 0, tokens, 0, oldDrawableSlots.length);
			
			tokens[origLen] = new Token(this, origLen, null);
			freeSlot = origLen;		
		}
		
		tokenCursor = freeSlot;
		
		// Return the acquired token
		return rto;
	}

    private final void growTokens()
    {
	Token[] oldDrawableSlots = tokens;
	tokens = new Token[oldDrawableSlots.length + 20];
	System.arraycopy(oldDrawableSlots, 0, tokens, 0, oldDrawableSlots.length);
	return;
    }

	public final void releaseToken(ResourceTable toRelease)
	{	// If a token is in range, release it and move the cursor back so the next acquire call can reuse it
		int releaseSlot;
		// Token.indexOf gives the pool position. Null input and out-of-range positions are
		// ignored.
		if (toRelease != null && (releaseSlot = Token.indexOf((Token) toRelease)) >= 0 && releaseSlot < tokens.length) {		
			Token.setActive(tokens[releaseSlot], true);
                        tokens[releaseSlot].reset();
            
			// If that slot is before the current cursor position, move the cursor so this slot will be chosen next acquisition
			if (releaseSlot < tokenCursor) {
				tokenCursor = releaseSlot;
			}
		}
	}

	public final void resetTokens()
	{	// Release and reset all used tokens
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i] != null && !Token.isActive(tokens[i])) {
				Token.setActive(tokens[i], true);
                                tokens[i].reset();
            }
		}
        
        if(tokens.length < 0)
            growTokens();

		if (tokens[0] == null) {
                    tokens[0] = new Token(this, 0, null);
                }
                
		tokenCursor = 0;
		return;
	}
}
