/*
 * Shows the options of a SelectBox as a list and writes the chosen text back. create builds the
 * screen from the model's name and options and records the canvas and display to return to. When
 * Select arrives with an item selected, commandAction copies that item's text into the model
 * through setText. Any command then brings the canvas back and repaints it, so Cancel simply
 * leaves the model unchanged. canvas, model and display are set only in create, so screens must be
 * obtained through create.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class SelectionScreen extends ChoiceScreen implements 
                                                           CommandListener {
	
    private static final Command selectCommand = new Command("Select", Command.OK, 1);
	
    private static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	
    private Canvas canvas = null;
	
    private SelectBox model = null;
	
    private Display display = null;
	
    private SelectionScreen(String title, final int choiceType) {
        super(title, choiceType, Constants.dividerAltStyle);
        setSelectCommand(selectCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
	
    private SelectionScreen(String title, final int choiceType, Hashtable contents) {
        this(title, choiceType);
        // Hashtable enumeration order is unspecified, so the items may not appear in the order
        // they were added; each value is cast to String, and a value of any other type throws
        // ClassCastException.
        if (contents != null) {
            final Enumeration e = contents.elements();
            while (e.hasMoreElements()) {
                final String str = (String) e.nextElement();
                appendItem (str, null, Constants.hintStyle);
            }
        }
    }
	
    public final void commandAction(Command c, Displayable d) {
        if (selectCommand == c) {
            final int index = getSelectedIndex();
            if (index >= 0) {
                final String name = getItemText(index);
                model.setText(name);
            }
        }
        display.setCurrent(canvas);
        canvas.repaint();
    }
	
    public static final SelectionScreen create(Display display, Canvas screen, SelectBox model) {
        final SelectionScreen choices;
        choices = new SelectionScreen(model.name, 3, model.options);
        choices.canvas = screen;
        choices.display = display;
        choices.model = model;
        return choices;
    }
}
