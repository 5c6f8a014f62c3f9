package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Builds a widget tree from an HTML token stream. Container tags push the enclosing box on
 * boxStack and pop it again at their end tag, then add the finished container to that enclosing
 * box.
 */
public final class HtmlParser {

    /*-[ variables ]-----------------------------------------------------------*/
    private boolean inTitle = false;
    private boolean inAnchor;   // text belongs to the current link
    private boolean stopped; // when set, parseNode does nothing
    private String linkHref = "error"; // href of the current link
    private boolean targetBlank = false;
    private Stack boxStack = new Stack();
    /**
     * Static, so it is shared by every parser instance. The constructor resets it to the document.
     */
    private static WidgetGroup currentBox = null; // current widget container
    private Widget lastWidget = null; // last widget added
    private TagStreamReader tokenizer;

    /*-[ Main ]----------------------------------------------------------------*/

    public HtmlParser() {
    }

    public HtmlParser(Reader r, Document root) throws IOException {
        tokenizer = new TagStreamReader(HtmlTables.TAG_NAMES, HtmlTables.ATTRIBUTE_NAMES, "PCDATA");
        tokenizer.setInput(r);
        document = root;
        // The document sits at the bottom of boxStack. Balanced container tags push and pop above
        // it, so it stays there.
        currentBox = document; // the document is the outermost box
        boxStack.push(currentBox);
        tokenizer.advanceToElement();
        parseNode(tokenizer);
    } // HtmlParser(...)

    /**
     Recursive treewalk to parse the document: handles the start of the
     current element, its STYLE attribute and its children, then its end.
     */
    private void parseNode(TagStreamReader stream) throws IllegalStateException, IOException {
        // Set by stop(Reader), after which no element, child or end tag is processed.
        if(stopped)
            return;

        int tagType = stream.getIndex();
        startElement(stream, tagType);

        CharBuffer d;
        // Text nodes have no attributes or children, but still reach endElement. No case there
        // matches 26.
        if (tagType != 26) { // 26: text node
            // parse STYLE attribute to get style information
            if((tagType >= 0) && ((d = stream.valueAt("STYLE")) != null))
                parseStyleAttr(d);

            // parse children
            if (stream.advanceToElement()) {
                do {
                    parseNode(stream);
                } while (stream.nextElement());
            }
        }
        endElement(tagType);
    } // parseNode

    /**
        Post-parse cleanup and tag /tag pairing.
     */
    private void endElement(int type) {
        WidgetGroup p;

        // Container cases pop before calling addNode, so the finished box is added to its restored
        // parent, after all of its children.
        switch (type) {
        	case 0: {
        		addNode(new LineBreak(currentBox, lastWidget));
        		break;
        	}
	        case 3: { // link
	            inAnchor = false;
	            break;
	        }
	        case 4:
	        case 5:
	        case 6:
	        // Pairs with the fall-through in startElement: pops the WidgetGroup pushed there, then
	        // adds a break after it.
	        case 10: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            addNode(new LineBreak(currentBox, lastWidget));
	            break;
	        }
	        case 7:
	        case 8: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        }
	        case 9: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            // A row already moves the cursor below itself; the table's children must all be rows.
	            if (!(currentBox instanceof GridLayout)) {
	                addNode(new LineBreak(currentBox));
	            }
	            break;
	        }
	        case 11: { // form
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            // The break is built with the finished form as its parent, not the restored box.
	            addNode(new LineBreak(p));
	            break;
	        }
	        case 12: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        } 
	        case 13: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        }  
	        case 14:
	        case 15: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        }
	        case 16: { // title
	            inTitle = false;
	            break;
	        }
	        case 21:
	        case 22: {
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        }
	        case 23: { // select
	            p = currentBox;
	            currentBox = (WidgetGroup) boxStack.pop();
	            addNode(p);
	            break;
	        }
	        // This element produces its line only at the end tag. startElement has no case for it.
	        case 25: {
	            addNode(new HorizontalLine(currentBox));
	            break;
	        }
        } // switch (tag type)
    } // endElement

    /**
        Executed for all HTML tags.
     */
    private void startElement(TagStreamReader stream, int type) throws IllegalStateException, IOException {

        switch (type) {
        case 3: // link
            inAnchor = true;
            // Each link overwrites href and targetBlank, so no setting carries over from an
            // earlier link.
            linkHref = stream.takeStringAt("href");
            String target = stream.takeStringAt("target");
            // set this link to open in new browser
            if ("_blank".equals(target)) {
                targetBlank = true;
            } else {
                targetBlank = false;
            }
            break;
        case 1: { //embed
            String altText = stream.takeStringAt("alt");
            String uri = stream.takeStringAt("src");
            CharBuffer d = stream.valueAt("width");
            // A missing width or height stays 0. Parsed values are cast to short, so anything
            // outside the short range wraps.
            short width = 0;
            if (d != null) {
                width = (short) d.parseDecimal();
            }
            d = stream.valueAt("height");
            short height = 0;
            if (d != null) {
                height = (short) d.parseDecimal();
            }
            addNode(new PageImage(currentBox, altText, uri, width, height));
            break;
        }
        case 2: {
            String name = stream.takeStringAt("name");
            String value = stream.takeStringAt("value");
            CharBuffer d = stream.valueAt("type");
            // A missing type is a text field. A type that is not in INPUT_TYPES gives -1, and no
            // widget is added.
            int inputType = d == null ? 0 : d.indexOfAny(HtmlTables.INPUT_TYPES);
            switch (inputType) {
               case 0:
                   addNode(new InputField(currentBox, name, value, TextField.ANY));
                  break;
               case 1:
                   addNode(new InputField(currentBox, name, value, TextField.NUMERIC));
                  break;
               case 2:
                   addNode(new SubmitButton(currentBox, name, value));
                  break;
               case 3: // checkbox
                   boolean checked = false;
                   // The box is checked only when value is exactly "true".
                   if ("true".equals(value)) {
                       checked = true;
                   }
                   addNode(new CheckBox(currentBox, name, checked));
                  break;
               case 4:
                   addNode(new InputField(currentBox, name, value, TextField.ANY, false));
                  break;
           } // switch (type)
            break;
        } // form field
        case 4:
        case 5:
        case 6:
        case 10: {
            // No break: these tags fall through to push a new WidgetGroup. The inner switch then
            // sets the heading font, and tag 10 keeps the inherited font.
            addNode(new LineBreak(currentBox, lastWidget));
        }
        case 21:
        case 22: {
            WidgetGroup p = new WidgetGroup(currentBox);
            boxStack.push(currentBox);
            currentBox = p;
            switch(type) {
                case 21:
                    currentBox.applyFontStyle(Font.STYLE_ITALIC);
                    break;
                case 22:
                    currentBox.applyFontStyle(Font.STYLE_BOLD);
                    break;
                case 4:
                    currentBox.font = HtmlTables.FONT_BOLD_LARGE;
                    break;
                case 5:
                    currentBox.font = HtmlTables.FONT_BOLD_MEDIUM;
                    addNode(new LineBreak(currentBox, lastWidget));      
                    break;
                case 6:
                    currentBox.font = HtmlTables.FONT_BOLD_SMALL;
                    addNode(new LineBreak(currentBox, lastWidget));
                    break;
            } // switch (heading types)
            break;
        } // inline styles
        case 7:
        case 8: {
            ListBlock p = new ListBlock(currentBox);
            boxStack.push(currentBox);
            currentBox = p;
            break;
        }
        case 20: {
            CharBuffer d =  stream.valueAt("face");
            int face = HtmlTables.lookup(d, HtmlTables.FONT_FACES, HtmlTables.FACE_FLAGS);
            d =  stream.valueAt("size");
            int size = HtmlTables.lookup(d, HtmlTables.FONT_SIZE_NAMES, HtmlTables.FONT_SIZE_VALUES);
            d =  stream.valueAt("STYLE");
            int style = HtmlTables.lookup(d, HtmlTables.FONT_STYLE_NAMES, HtmlTables.FONT_STYLE_FLAGS);
            Font f = Font.getFont(face, style, size);
            currentBox.font = f;
            d = stream.valueAt("color");
            currentBox.textColor = HtmlTables.parseColor(d);
            break;
        } // face, size, style and color attributes
        case 9: {
            GridRow p = new GridRow(currentBox);
            boxStack.push(currentBox);
            currentBox = p;
            break;
        }
        case 13: {
        	GridCell p = new GridCell(currentBox);
        	boxStack.push(currentBox);
        	currentBox = p;
            break;
        }
        case 14: {
        	HeaderCell p = new HeaderCell(currentBox);
        	boxStack.push(currentBox);
        	currentBox = p;
            break;
        }
        case 16: { // title
            inTitle = true;
            break;
        }
        case 12: {
            GridLayout p = new GridLayout(currentBox);
            boxStack.push(currentBox);
            currentBox = p;
            break;
        }
        case 15: {
        	BulletItem p = new BulletItem(currentBox);
        	boxStack.push(currentBox);
        	currentBox = p;
            break;
        }
        case 23: { // select
            String name = stream.takeStringAt("name");
            SelectBox p = new SelectBox(currentBox, name);
            boxStack.push(currentBox);
            currentBox = p;
            break;
        }
        case 24: { // option
        	// A bare String is not a Widget, so lastWidget is unchanged. SelectBox.add takes it
        	// as a new option key, and the option's text that follows becomes its label.
        	String value = stream.takeStringAt("value");
        	addNode(value);
        	break;
        }
        case 11: { // form
            String action = stream.takeStringAt("action");
            String method = stream.takeStringAt("method");
            HtmlForm p = new HtmlForm(currentBox, action, method);
            boxStack.push(currentBox);
            currentBox = p;
            break;
        }
        
        case 26: { // text
        	String s;
            if ((s = stream.takeValue().trim().toString()) != null) {
                // Title text takes precedence over links, and goes to the document instead of the
                // tree.
                if(inTitle) {
                    document.title = s;
                } else if (!inAnchor) {
                    addNode(new TextItem(currentBox, s));
                } else {
                    addNode(new LinkItem(currentBox, s, linkHref, targetBlank));
                }
            }
            break;
        }
        } // switch tag type code
    } // startElement

    private Document document = null;

   /** 
     Applies the properties of a STYLE attribute value to the current box:
     font size, bold, italic, text color and background color.
  */
    private void parseStyleAttr(CharBuffer d1) {

        boolean modifiedFont = false;
        int old_START = d1.start; // save original attribute string marks
        int old_END = d1.end;

        int flag = 0, size = 0;


        // Absolute buffer position where the remaining declarations begin. slice and trim move
        // d1's own range, so every step restores it from this mark.
        int zero_mark = d1.start;

        int offset1 = d1.indexOf(':');
        int property;

        // An unknown property gives -1 and is skipped by the switch's default case.
        while (offset1 != -1) {
            property = d1.slice(0, offset1).trim().indexOfAny(HtmlTables.CSS_PROPERTIES);

            // indexOf is relative to d1.start, and slice/trim just moved start, so the value range
            // is rebuilt from zero_mark. For "a:b;c:d;" starting at s, offset1 is 1 and the value
            // starts at s+2.
            d1.setRange(zero_mark + offset1 + 1, old_END); // slice out the attribute value (without trimming)
            int offset2 = d1.indexOf(';'); // end of the value
            if (offset2 == -1) {
                offset2 = d1.length(); // the last declaration may omit its ';'
            }
            CharBuffer d2 = d1.slice(0, offset2).trim();

            switch (property) {
                case 0: // font size
                    modifiedFont = true;
                    size = HtmlTables.lookup(d2,
                            HtmlTables.FONT_SIZE_NAMES, HtmlTables.FONT_SIZE_VALUES);
                    break;
                case 1: // bold
                    modifiedFont = true;
                    flag |= Font.STYLE_BOLD; break;
                case 2: // italic
                    modifiedFont = true;
                    flag |= Font.STYLE_ITALIC; break;
                case 3: // color
                    int color;
                    if ((color = HtmlTables.parseColor(d2)) != -1) {
                        System.out.println("Found a color: " + color);
                        currentBox.textColor = color;
                    }
                    break;
                case 4: // background color
                    int backcolor;
                    if ((backcolor = HtmlTables.parseColor(d2)) != -1) {
                        System.out.println("Found a background color: " + backcolor);
                        if(currentBox instanceof Document)
                            System.out.println("setting background color for the whole doc!");
                        currentBox.backgroundColor = backcolor;
                    }
                    break;
                default:
                    // skip
                    break;
            }

            // Skips past the ';'. In the example, offset2 is 1, so the next declaration starts at
            // s+1+1+1+1 = s+4, where "c" is.
            d1.setRange(zero_mark + offset1 + 1 + offset2 + 1, old_END);
            zero_mark += offset1 + 1 + offset2 + 1;

            // fetch new offsets from cropped string
            offset1 = d1.indexOf(':');
        }

        // return to original attribute string
        d1.setRange(old_START, old_END);

        //updating font of current box
        if(modifiedFont) {
            // MIDP takes (face, style, size). If only bold or italic was given, size stays 0,
            // which is Font.SIZE_MEDIUM.
            Font f = Font.getFont(Font.FACE_SYSTEM, flag, size);
            currentBox.font = f;
        }
    } // parseStyleAttr

    /**
     Sets up a new reader and switches parseNode off.
     */
    public final void stop(Reader r) throws IOException {
        // Only replaces the reader. No parse is run here.
        stopped = true;
        tokenizer = new TagStreamReader(HtmlTables.TAG_NAMES, HtmlTables.ATTRIBUTE_NAMES);
        tokenizer.setInput(r);
    }

    /*-[ Utility functions ]---------------------------------------------------*/
    /**
     Adds a node to the current <i>hierarchical</i> document.
     */
    private void addNode(Object node) {
        currentBox.add(node);
        if (node instanceof Widget) {
            // lastWidget is updated first, so a Widget that is also Navigable is tested against
            // its own visible flag.
            lastWidget = (Widget) node;
        }
        // navigable items are registered while the last added widget is visible
        if ((node instanceof Navigable)&& (lastWidget.visible)) {
            FocusNavigator.getInstance().add((Navigable) node);
        }
    }


} // class HtmlParser
