package unnamed;

public interface ContactsList {
}
