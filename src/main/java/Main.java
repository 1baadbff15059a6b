import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
   public static GameScreen canvas;
   public static Display display;
   public static Main instance;

   public Main() {
      instance = this;
      canvas = new GameScreen();
      display = Display.getDisplay(this);
   }

   public void destroyApp(boolean unconditional) {
   }

   public void pauseApp() {
   }
   
   public void startApp() {
   	display.setCurrent(canvas);
   }

   public static void exitApp() {
      instance.destroyApp(true);
      instance.notifyDestroyed();
      instance = null;
   }
}
