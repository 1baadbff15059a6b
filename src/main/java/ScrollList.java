/*
 * Lays out text items in a grid of columns cells, paints the visibleCount rows from scrollTop
 * onward, and moves a cursor and scroll position in response to key codes. Each constructor sizes
 * the grid with init, puts the cursor at the top with reset and shows the list, centring it on the
 * screen when centered is set. A confirm key hands the selected index to the static GameScreen
 * listener. animateScroll, when clipped, slides the rows upward a few pixels per call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList {
	public int columns;
	public int itemCount;
	public String items[];
	public Image images[];
	public int cellWidth;
	public int cellHeight;
	public int cursor = -1;
	public int scrollTop;
	public int totalRows;
	public static GameScreen listener;
	public boolean visible;
	public boolean active = true;
	public int originX;
	public int originY;
	public int visibleCount;
	public int scrollSpeed = 1;
	public boolean wrapAround;
	public String headerLines[] = null;
	public boolean clipped;
	public int scrollOffset;
	public int textColor = 0;
	public int animTime;
	public byte alignMode;
	public boolean centered = true;

	static {
		Font.getFont( 0, 1, 16 );
	}

	public ScrollList( String objects[], int originX, int originY, int visibleCount, int columns, int cellWidth ) {
		items = objects;
		init( items != null ? items.length : 0, originX, originY, visibleCount, columns );
		this.cellWidth = cellWidth;
		reset();
		show();
	}
	public ScrollList( Image images[], int originX, int originY, int visibleCount, int columns ) {
		this.images = images;
		init( this.images.length, originX, originY, visibleCount, columns );
		reset();
		show();
	}
	
	private void centerHorizontally() {
		originX = ( GameScreen.screenWidth - computeWidth() ) / 2;
	}

	private int computeWidth() {
		// Width is the cells plus 4 pixels of border on each side; 2 columns of 35 give 78.
		return cellWidth * columns + 4 + 4;
	}

	private int computeHeight() {
		int headerHeight = 0;
		if ( headerLines != null ) {
			headerHeight = 14 * headerLines.length;
		}
		// Each header line adds 14 pixels, plus 8 pixels of border top and bottom; 3 rows of 19
		// with no header give 73.
		return cellHeight * visibleCount + headerHeight + 8 + 8;
	}

	private void init( int itemCount, int originX, int originY, int visibleCount, int columns ) {
		this.originX = originX;
		this.originY = originY;
		this.visibleCount = visibleCount;
		this.columns = columns;
		cellWidth = 35;
		cellHeight = 19;

		this.itemCount = itemCount;
		// Rounds up so a partly filled last row still counts: 7 items in 3 columns gives 7 / 3 =
		// 2, and since 6 < 7 the row count becomes 3.
		totalRows = this.itemCount / this.columns;
		if ( totalRows * this.columns < itemCount ) {
			totalRows++;
		}
	}

	private void reset() {
		scrollTop = 0;
		cursor = 0;
	}

	private void notifyListener( int itemIndex, int action ) {
		System.out.println( "00000000" );
		if ( listener != null ) {
			System.out.println( "11111111" );
			listener.onItemSelected( this, action );
		}
	}
 
	public final void show() {
		setShown( true );
	}

	private void setShown( boolean mode ) {
		if ( centered ) {
			centerHorizontally();
		}
		visible = mode;
	}
	
	public final void paint( Graphics g ) {
		if ( !visible ) {
			return;
		}
		animTime += 70;
		if ( animTime > 10000 ) {
			animTime = 0;
		} 
		
		if ( clipped ) {
			g.setClip( originX + 3, originY + 3, computeWidth() - 6, computeHeight() - 6 );
		}
		int index = 0;
		// Each cell's item index is row * columns + col, and indexes past the end of items are
		// skipped.
		for ( int row = scrollTop; row < ( scrollTop + visibleCount ); row++ ) {
  
			for ( int col = 0; col < columns; col++ ) {
				int cellX = originX + cellWidth * col;
				int cellY = originY + cellHeight * ( row - scrollTop );
				index = row * columns + col;
				if ( items != null ) {
					int centeringOffset = 0;
					g.setColor( textColor );
					if ( index < items.length ) {
						if ( alignMode == Graphics.HCENTER ) {
							// With HCENTER the offset centres the text across the whole grid width
							// rather than its own cell, then shifts it 5 pixels left.
							centeringOffset = ( cellWidth * columns - GameScreen.textWidth( items[index], GameScreen.smallFont ) ) / 2 - 5;
						}
						g.drawString( items[index], cellX + 20 + centeringOffset, cellY - scrollOffset + 5, Graphics.LEFT | Graphics.TOP );
					}

				}
			}
		}
		g.setClip( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );
	}

	public final int getSelectedIndex() {
		// Returns -1 when the list is empty or the cursor is past the last item, such as an empty
		// slot in a partly filled last row.
		return ( ( itemCount <= 0 ) || ( cursor >= itemCount ) ) ? -1 : cursor;
	}

	public final void handleKey( int keyCode ) {
		if ( active ) {
			if ( GameScreen.isConfirmKey( keyCode ) && ( getSelectedIndex() >= 0 || getSelectedIndex() < itemCount ) ) {
				notifyListener( 0, getSelectedIndex() );
			}
			switch ( keyCode ) {
			case Canvas.KEY_NUM4: //LEFT
			case -3:
				if ( columns > 1 ) {
					if ( cursor >= 1 ) {
						cursor--;
						// With wrapAround the cursor stays in its row: stepping left out of column
						// 0 lands in the previous row's last column, so the step is undone.
						if ( wrapAround && cursor % columns == columns - 1 ) {
							cursor++;
							break;	
						}
					} else {
						if ( !wrapAround ) {
							cursor = itemCount - 1;
							scrollTop = totalRows - visibleCount;
							return;
						}
					}
					break;
				}
				break;
			case Canvas.KEY_NUM6: //RIGHT
			case -4:
				if ( columns > 1 ) {
					if ( cursor < totalRows * columns - 1 ) {
						cursor++;
						if ( wrapAround && cursor % columns == 0 ) {
							cursor--;
							break;
						}
						break;
					}
					if ( !wrapAround ) {
						cursor = 0;
						scrollTop = 0;
					}
					break;
				}
				break;
			case Canvas.KEY_NUM2: //UP
			case -1:
				if ( totalRows > 1 ) {
					if ( scrollTop > 0 ) {
						// The view scrolls up only while the cursor's row, counted from scrollTop,
						// is in the upper half of the visible rows.
						if ( cursor / columns - scrollTop <= visibleCount / 2 ) {
							scrollTop--;
						}
					}
					if ( cursor >= columns ) {
						cursor -= columns;
						break;
					}
					if ( !wrapAround ) {
						cursor = totalRows - 1;
						if ( visibleCount > totalRows ) {
							scrollTop = totalRows - items.length;
							
							
							return;
						}
						scrollTop = totalRows - visibleCount;
						return;
					}
				}
				break;
			case Canvas.KEY_NUM8: //DOWN
			case -2:
				if ( totalRows > 1 ) {
					if ( totalRows - scrollTop > visibleCount )
						if ( cursor / columns - scrollTop >= visibleCount / 2 ) {
							scrollTop++;
					} 
					if ( cursor < ( totalRows - 1 ) * columns ) {
						cursor += columns;
						break;
					}
					
					if ( !wrapAround ) {
						
						cursor = 0;
						scrollTop = 0;
						break;
					}
				}
				break;
			}
		}
	}
	

	public final void animateScroll() {
		if ( clipped ) {
			if ( scrollTop < totalRows - visibleCount ) {
				// Adds scrollSpeed pixels per call; after a full cell height the offset restarts
				// at 0 and the top row advances, stopping once the last page shows.
				scrollOffset += scrollSpeed;
				if ( scrollOffset >= cellHeight ) {
					scrollOffset = 0;
					scrollTop++;
				}
			}
		}
	}

}
