/**
 * Runnable whose only job is to call CLH_DPC.createAndShowGUI. The thread it runs on depends on
 * whoever schedules it.
 */
final class CLH_DPC$2 implements Runnable {
    public void run() {
        CLH_DPC.createAndShowGUI();
    }
}
