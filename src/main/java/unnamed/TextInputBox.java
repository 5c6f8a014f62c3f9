/*
 * A full-screen text editor that serves a TextTarget. The target supplies the title, starting text
 * and input constraints, and OK writes the edited text back. OK or Cancel then returns to the
 * PageCanvas it came from and repaints it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import misc.Slots;

public final class TextInputBox extends TextBox implements CommandListener {
   private static final Command okCommand = new Command("Ok", Command.OK, 1);
   private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
   private Display display = null;
   private TextTarget callback = null;
   private PageCanvas parentScreen = null;

   private TextInputBox(String title, String text, int len, int flags) {
      super(title, text, len, flags);
      this.addCommands();
      this.setCommandListener(this);
   }

   private void addCommands() {
      this.addCommand(okCommand);
      this.addCommand(cancelCommand);
   }

   public final void commandAction(Command c, Displayable src) {
      if(c == okCommand) {
         String text = this.getString();
         this.callback.setText(text);
      }

      // Cancel skips the write, leaving the target's text unchanged.
      this.display.setCurrent(this.parentScreen);
      this.parentScreen.repaint();
   }

   public static final TextInputBox create(PageCanvas parent, Display disp, TextTarget callback) {
      // The box passes through a Slots entry, which is cleared right after so the slot holds no
      // reference.
      int slot = newInstance(parent, disp, callback);
      TextInputBox input = (TextInputBox)Slots.slots[slot];
      Slots.slots[slot] = null;
      return input;
   }

   private static final int newInstance(PageCanvas parent, Display disp, TextTarget callback) {
      String title = callback.getTitle();
      String text = callback.getText();
      int flags = callback.getConstraints();
      // Input is capped at 30 characters, whatever the target holds.
      TextInputBox box = new TextInputBox(title, text, 30, flags);
      box.parentScreen = parent;
      box.display = disp;
      box.callback = callback;
      return Slots.stash(box);
   }
}
