public final class LoaderThread implements Runnable {
   public final GameScreen owner;
   private Thread thread;

   public LoaderThread(GameScreen owner) {
      this.owner = owner;
      this.thread = new Thread(this);
      this.thread.start();
   }

   public final void run() {
      this.owner.loadScreen(GameScreen.nextScreen);
   }
}
