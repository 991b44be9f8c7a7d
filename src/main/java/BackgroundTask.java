/**
 * Menu entry 2: asks the host to open the publisher's page.
 */
public final class BackgroundTask implements Runnable {
    private final GameThread thread;

    public BackgroundTask(GameThread thread) {
        this.thread = thread;
    }

    public void run() {
        try {
            GameThread.getGame(thread).platformRequest("http://games.example");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
