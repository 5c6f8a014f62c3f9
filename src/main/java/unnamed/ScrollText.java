/*
 * Shows a multi-line string as a ticker, one line at a time, sliding from the right edge to the
 * left. layout sets the start position and advance moves it two pixels per call. After a line has
 * fully left, the next line starts over at the right, wrapping back to the first.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScrollText extends BaseText {
   private String[] lines;
   private String currentText;
   private int currentIndex;
   private int textWidth;
   private int xOffset;
   private Font font;
   private int color;
   private int scrollStep;

   public ScrollText(String text, ListTheme style) {
      super(style);
      this.scrollStep = 2;
      this.setText(text);
   }

   public void setText(String text) {
      this.lines = TextUtil.split(text, '\n');
      this.currentText = this.lines[0];
      this.laidOut = false;
   }

   public void layout(int width, int unused) {
      // A small proportional font is the fallback when no style has supplied one.
      if(this.font == null) {
         this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      }

      this.textWidth = this.font.stringWidth(this.currentText);
      this.contentWidth = width;
      this.contentHeight = this.font.getHeight();
      this.xOffset = -width;
   }

   public void paint(int x, int y, int left, int right, Graphics g) {
      // With xOffset at -width the text starts at x + width, just past the right side; when
      // xOffset reaches textWidth it ends left of x.
      int drawX = x - this.xOffset;
      g.setColor(this.color);
      g.setFont(this.font);
      g.drawString(this.currentText, drawX, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void applyStyle(ListTheme style) {
      this.font = style.font;
      this.color = style.textColor;
      super.applyStyle(style);
   }

   public boolean advance() {
      if(this.xOffset < this.textWidth) {
         this.xOffset += this.scrollStep;
      } else {
         // Text has scrolled out; restart from the right edge with the next line.
         this.xOffset = -this.contentWidth;
         ++this.currentIndex;
         if(this.currentIndex >= this.lines.length) {
            this.currentIndex = 0;
         }

         this.currentText = this.lines[this.currentIndex];
         this.textWidth = this.font.stringWidth(this.currentText);
      }

      return true;
   }
}
