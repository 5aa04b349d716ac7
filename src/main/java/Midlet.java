/*
 * Starts the game by creating one GameScreen on the first startApp and handing it this MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet
            extends MIDlet
{
   private GameScreen controller = null;

   protected void startApp()
   {
      // Resuming calls startApp again, so this check stops a second controller from being made.
      if( controller == null )
      {
         controller = new GameScreen();
         controller.start( this );
      }
   }

   protected void pauseApp(){}

   protected void destroyApp(boolean unconditional){}

}
