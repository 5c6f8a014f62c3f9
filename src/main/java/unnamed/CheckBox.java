/*
 * A small toggle widget that lays itself out as a 10 by 10 box at the layout cursor, paints a
 * cross when checked and exposes its state as the text "true" or "false" so form code can read and
 * write it by name. Layout, painting and the size getters share the same 5-pixel horizontal and
 * 3-pixel vertical margins.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox extends Widget implements TextTarget {
   /**
    * Start value only; the constructor always overwrites it.
    */
   public boolean checked = true;
   private boolean focused = false;
   private String name;

   public CheckBox(WidgetGroup parent, String name, boolean checked) {
      super(parent);
      this.name = name;
      this.checked = checked;
   }

   public final String getText() {
      return this.checked ? "true" : "false";
   }

   /**
    * Any text other than exactly "true", including null, leaves the box unchecked.
    */
   public final void setText(String text) {
      this.checked = "true".equals(text);
   }

   /**
    * The input's name, which the form query pairs with the text form.
    */
   public final String getTitle() {
      return this.name;
   }

   public final boolean focus() {
      return this.focused = true;
   }

   public final void unfocus() {
      this.focused = false;
   }

   public final void update(Document layout) {
      this.x = (short)(layout.cursorX + 5);
      this.y = (short)(layout.cursorY + 3);
      super.width = 10;
      super.height = 10;
      // Advances the cursor past the box and both side margins: 10 + 5 + 5 = 20, the same as
      // getWidth.
      layout.cursorX += super.width + 5 + 5;
   }

   public final void paint(Graphics graphics) {
      int color = graphics.getColor();
      graphics.setColor(0, 0, 0);
      graphics.drawRect(this.x - 1, this.y - 1, super.width + 1, super.height + 1);
      graphics.setColor(13882323);
      graphics.fillRect(this.x, this.y, super.width, super.height);
      if (this.focused) {
         graphics.setColor(2112873);
         graphics.drawRect(this.x, this.y, super.width, super.height);
      } else {
         graphics.setColor(13882323);
         graphics.drawRect(this.x, this.y, super.width, super.height);
      }

      if (this.checked) {
         graphics.setColor(0, 0, 0);
         graphics.drawLine(this.x + 2, this.y + 2, this.x + super.width - 2, this.y + super.height - 2);
         graphics.drawLine(this.x + super.width - 2, this.y + 2, this.x + 2, this.y + super.height - 2);
      } else {
         // An unchecked box draws the cross in the fill colour, painting over any cross from an
         // earlier frame.
         graphics.setColor(13882323);
         graphics.drawLine(this.x + 2, this.y + 2, this.x + super.width - 2, this.y + super.height - 2);
         graphics.drawLine(this.x + super.width - 2, this.y + 2, this.x + 2, this.y + super.height - 2);
      }

      graphics.setColor(color);
   }

   public final int getConstraints() {
      return 0;
   }

   public final int getWidth() {
      return super.width + 5 + 5;
   }

   public final int getHeight() {
      return super.height + 3 + 3;
   }
}
