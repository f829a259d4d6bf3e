/*
 * MIDlet entry point that creates the game screen when the platform starts the app, shows it, and
 * passes pause events on to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Default extends MIDlet
{
    GameScreen gs;
    boolean start_app = false;

    public void startApp()
    {
        Display display = Display.getDisplay(this);
        if(!start_app)
        {
            gs = new GameScreen(this, display);
        }
        display.setCurrent(gs);
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void pauseApp()
    {
        // Relies on startApp having already created gs.
        gs.pause_game(1);
    }
}
