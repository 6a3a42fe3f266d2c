/*
 * Screen that drives a device connection flow through a model taken from its parent. buildItems
 * creates two listed menu entries, plus a separate item and an icon that only appear in certain
 * states. refreshState reacts to the model's state code by changing busy state, toggle enablement,
 * dialogs and messages. Selecting connectItem disconnects, while toggleItem or a confirmed dialog
 * connects with the dialog's selection. The single helpPanel timer is scheduled on key input and
 * cancelled when the screen is shown or dismissHelp runs.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class BluetoothScreen extends BaseScreen2 implements Activatable, Stoppable {
    private BluetoothModel model;
    private Image bluetoothIcon;
    private TimerHandle helpPanel;
    private MenuItem toggleItem;
    private MenuItem connectItem;
    private MenuItem bluetoothItem;

    public BluetoothScreen(BaseScreen3 parent) {
        super(111, Strings.get(168), 1);

        // The parent is cast, so it must be a BluetoothModel or construction throws
        // ClassCastException.
        model = (BluetoothModel) parent;
        // One handle is reused for every schedule and cancel of the help timer.
        helpPanel = new TimerHandle(121);
    }

    public final void buildItems() {
        // The base layout is set up before any item is added.
        super.initLayout();

        connectItem = new MenuItem((short) 358);
        toggleItem = new MenuItem((short) 377);
        setColumns(5);
        addItem(connectItem);
        addItem(toggleItem);
        // Not added to the list; refreshState shows it on its own when the model is in state 1.
        bluetoothItem = new MenuItem((short) 460, -1, -15);
        // Used only as the image of the confirm dialog in state 4.
        bluetoothIcon = ImageLoader.load("/i/general/bluetooth.png");
    }

    public final void refreshState() {
        // Only states 1, 3 and 4 change anything here; any other state goes straight to the base
        // refresh.
        switch (model.state) {
            case 1:
                hideSpinner();
                // State 1 marks the screen busy and disables the toggle until state 3 re-enables
                // it.
                setBusy(true);
                toggleItem.setEnabled(false);
                updateMenu();
                showItem(this, Strings.get(126), bluetoothItem, 0);
                break;
            case 4:
                // State 4 asks for confirmation; the chosen selection reaches model.connect
                // through onPaymentResult or toggleItem.
                ConfirmDialog dialog = new ConfirmDialog(this, model.getStatus(),
                        bluetoothIcon, model.getDeviceAddress(), 0);
                pushDialog(dialog);
                setBusy(true);
                break;
            case 3:
                updateVisible(true);
                // The toggle comes back only when the model reports a non-negative status.
                if (model.getStatus() >= 0) {
                    toggleItem.setEnabled(true);
                    updateMenu();
                }
                // Error 7 is shown once, because it is reset to 0 after the timed message and the
                // next refresh skips it.
                if (model.lastError == 7) {
                    host.onStageChange(1);
                    host.showMessageTimed(null, Strings.get(120), 4, -1);
                    model.lastError = 0;
                }
                break;
        }
        // The base refresh runs after the state-specific changes in every case.
        super.refreshState();
    }

    public final void onItemSelected(MenuItem item) {
        if (item == connectItem) {
            model.disconnect();
            return;
        } else if (item == toggleItem) {
            ConfirmDialog dialog = getDialog();
            // Without an open dialog, selecting the toggle does nothing.
            if (dialog != null) {
                model.connect(dialog.selection);
            }
            return;
        }
    }

    protected final void onRefresh() {
        refreshState();
    }

    public final void onShown(boolean firstShow) {
        Timers.cancel(helpPanel);
        updateVisible(true);
        model.refresh();
        // Both a null and an empty device list close the screen with result 1.
        if (model.devices == null || model.devices.isEmpty()) {
            host.closeWithResult(1);
        }
    }

    protected final void onPaymentResult(ConfirmDialog dialog) {
        model.connect(dialog.selection);
    }

    public final boolean handleAction(int keyCode) {
        // Any action reruns the show path (cancel help, refresh model) and reports the key as not
        // consumed.
        onShown(false);
        return false;
    }

    public final void dismissHelp() {
        Timers.cancel(helpPanel);
    }

    public final void handleKey(int keyCode) {
        // Scheduling reuses the same handle, so dismissHelp or the next onShown can cancel it.
        Timers.schedule(helpPanel, this, keyCode);
    }
}
