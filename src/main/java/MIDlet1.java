import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDlet1 extends MIDlet {
   public static MIDlet1 instance;
   public GameCanvas mainScreen = new GameCanvas();
   public StartScreen splashScreen=new StartScreen(true);
   public Display display;
  public boolean destroyed = false;

  /**
 * Handles a state change of the MIDlet. No state has any action.
 */
  public static void handleState(int state){
    switch (state) {
    default:
    return;
    }
  }

  public MIDlet1() 
        {

        // The static reference lets exitApp end the MIDlet from any class.
        instance = this;
        
        display = Display.getDisplay(this);
        
        }

/**
 * Called when MIDlet is started. Shows the splash screen if there is one,
 * otherwise the main screen.
 */
public void startApp()
{
    handleState(0);
    if (splashScreen!=null){ display.setCurrent(splashScreen); return; }
    display.setCurrent(mainScreen);
}

  /**
 * Display the main screen.
 */
public final void showMainScreen() {
    // hideMainScreen drops the canvas, so a new GameCanvas is built here after a hide.
    if (mainScreen==null){
      mainScreen = new GameCanvas();
    }
   display.setCurrent(mainScreen);
    // Clearing the splash makes a later startApp show the main screen directly, and stops
    // hideMainScreen from switching back to the splash.
    splashScreen=null;
   mainScreen.startGame();
  }
  /**
 * Hides the main screen.
 */
public final void hideMainScreen() {
    mainScreen=null;
    if (splashScreen!=null) display.setCurrent(splashScreen);
  }

  /**
 * Pausing the MIDlet ends it.
 */
  public void pauseApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

  /**
 * Called when MIDlet is destroyed.
 */
public void destroyApp(boolean unconditional){
}

public static void exitApp(){
instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
}

}
