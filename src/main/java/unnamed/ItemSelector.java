/*
 * Shows a row of labelled images and keeps one selected. select moves the selected and normal
 * styles between items and marks the layout stale. layout measures the row and computes
 * scrollOffset so the selected item stays visible between the arrows. paint then draws the arrows
 * and the items, clipped to the space between them and shifted by scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Horizontal selector showing one row of items with arrows at the scrollable ends.
public final class ItemSelector extends BaseText {
        /**
         * Starts at 0, matching the selected style set on the first item in the constructor.
         */
        private int selectedIndex;
        private final ImageLabel[] items;
        /**
         * Horizontal shift added to every item's x in paint; it is zero or negative after layout
         * scrolls right.
         */
        private int scrollOffset;
        private final ListTheme selectedStyle;
        private final ListTheme normalStyle;
        private int arrowSize = 10;
        private int arrowPadding = 2;
        /**
         * 16777215 is 0xFFFFFF, white, used unless the theme sets key 47.
         */
        private int arrowColor = 16777215;

        public ItemSelector(String[] labels, Image[] images, ListTheme theme){
                super(null, 0, 2, theme);
                if( images == null){
                   images = new Image[ labels.length ];
                }
                this.selectedStyle = Constants.selectedFillStyle;

                this.normalStyle = Constants.plainStyle;
                this.items = new ImageLabel[ labels.length ];

                // The loop runs to images.length, so a given images array needs as many entries as
                // labels. labels must not be empty, because items[0] is styled below.
                for( int i = 0; i < images.length; i++ ){
                    String s = labels[i];
                    Image img = images[i];
                    ImageLabel li = new ImageLabel(null, img, 0, s, this.normalStyle);
                    this.items[i] = li;
                }
                this.items[0].style = this.selectedStyle;
        }

        /**
         * index must be within items. The old item is restyled first so that re-selecting the same
         * index still ends with the selected style.
         */
        public final void select(int index){
            this.items[ this.selectedIndex ].applyStyle( this.normalStyle );
            this.items[ index ].applyStyle( this.selectedStyle );
            this.selectedIndex = index;
            this.laidOut = false;
        }

        public final void layout(int firstWidth, int maxWidth){
                int arrowBox;

                // arrowBox is one arrow's box: arrow 10 plus padding 2 on each side gives 14. The row is
                // never shorter than this.
                int height = arrowBox = this.arrowSize + 2 * this.arrowPadding;
                int rowWidth;
                // A middle selection shows both arrows, so twice arrowBox is reserved. At either end
                // only arrowBox is reserved.
                if( this.selectedIndex != 0 && this.selectedIndex != this.items.length - 1 ){
                    maxWidth -= 2 * arrowBox;
                    rowWidth = 2 * arrowBox;
                } else {
                    maxWidth -= arrowBox;
                    rowWidth = arrowBox;
                }

                // selectedX is measured from the row start, including the arrow space reserved
                // above.
                int selectedX = 0;
                int selectedWidth = 0;

                for( int i = 0; i < this.items.length; i++ ){
                    ImageLabel li;
                    int itemHeight;
                    if((itemHeight = (li = this.items[i]).measureHeight( firstWidth, maxWidth )) > height ){
                        height = itemHeight;
                    }

                    if( i == this.selectedIndex ){
                        selectedX = rowWidth;
                        selectedWidth = li.contentWidth;
                    }

                    rowWidth += li.contentWidth;
                }

                this.contentHeight = height;
                this.contentWidth = rowWidth;

                // With arrowBox 14: selectedX 50 and scrollOffset -40 give 10, which is under 28,
                // so the offset becomes -22. With maxWidth 100, selectedX 120, width 30 and offset
                // 0, the right edge at 150 overflows, so the offset becomes 100 - 30 - 106 = -36.
                if( this.selectedIndex == 0){
                      this.scrollOffset = 0;
                } else if( this.scrollOffset + selectedX < 2 * arrowBox ){
                      this.scrollOffset = 2 * arrowBox - selectedX;
                } else if( this.scrollOffset + selectedX + selectedWidth > maxWidth ){
                      this.scrollOffset = maxWidth - selectedWidth - ( selectedX - arrowBox );
                }

        }

        /**
         * Arrows are drawn 2 pixels below y. The left arrow appears unless the first item is
         * selected, and the right arrow unless the last is. x and right are narrowed past each
         * arrow, so the items are clipped between the arrows. The caller's clip is restored at the
         * end.
         */
        public final void paint(int x, int y, int left, int right, Graphics g){
            g.setColor( this.arrowColor );
            y += 2;
            if( this.selectedIndex > 0){
                int ax = x + this.arrowPadding;
                g.fillTriangle( ax, y + this.arrowSize / 2 - 1, ax + this.arrowSize, y, ax + this.arrowSize, y + this.arrowSize );
                x = ax + ( this.arrowSize + this.arrowPadding );
            }

            if( this.selectedIndex < this.items.length - 1){
                int ax = right - ( this.arrowSize + this.arrowPadding );
                int half = this.arrowSize / 2;
                g.fillTriangle( ax, y, ax, y + this.arrowSize, ax + this.arrowSize, y + half - 1 );
                right = ax - this.arrowPadding;
            }

            y -= 2;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip( x, y, right - x, clipHeight );
            int ix = x + this.scrollOffset;

            for( int i = 0; i < this.items.length; i++ ){
                ImageLabel li = this.items[i];
                li.paint( ix, y, left, right, g );
                ix += li.contentWidth;
            }

            g.setClip( clipX, clipY, clipWidth, clipHeight );

        }

        /**
         * Theme key 47, when present, overrides the arrow colour; otherwise the current colour is
         * kept.
         */
        public final void applyStyle(ListTheme theme){
                super.applyStyle( theme );
                Integer color;
                if((color = theme.getInteger( 47)) != null){
                    this.arrowColor = color.intValue();
                }

        }

}
