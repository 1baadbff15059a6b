import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer {
   private int mode;
   private int scrollOffset;
   public boolean smoothScroll;
   public int viewX;
   public int viewY;
   private int minCol;
   private int maxCol;
   private int minRow;
   private int maxRow;
   private int tileShiftX = 5;
   private int tileShiftY = 5;
   private int tilesPerRow;
   private Image tileSheet;
   private Image buffer;
   private Graphics bufferGraphics;
   private int bufferWidth;
   private int bufferHeight;
   private int bufferCols;
   private int bufferRows;
   public int wrapWidth;
   public int wrapHeight;
   private short[][] mapTiles;
   public int mapCols;
   public int mapRows;
   public int tileWidth = 32;
   public int tileHeight = 32;
   private byte[][] flagLayer;
   public int flagCols;
   public int flagRows;
   public int flagCellWidth;
   public int flagCellHeight;
   private int flagPixelWidth = 32;
   private int flagPixelHeight = 32;
   private short[][] tileLayer;
   public int tileCols;
   public int tileRows;
   public int tileCellWidth;
   public int tileCellHeight;
   private int tilePixelWidth = 32;
   private int tilePixelHeight = 32;
   private byte[][] attrLayer;
   public int attrCols;
   public int attrRows;
   public int attrCellWidth;
   public int attrCellHeight;
   private int attrPixelWidth = 32;
   private int attrPixelHeight = 32;
   private int targetX;
   private int targetY;
   private int targetSpeedX;
   private int targetSpeedY;
   private int centerOffsetX;
   private int centerOffsetY;
   private Mover target;
   private int accelX;
   private int accelY;
   private int boundMinX;
   private int boundMaxX;
   private int boundMinY;
   private int boundMaxY;
   public int offsetX;
   public int offsetY;
   private int viewportHeight;
   private int viewportWidth;
   public boolean arrived;
   
   public MapRenderer(GameScreen owner) {
   }

   public final void load(String imagePath, String dataPath, int renderMode) {
      this.mode = renderMode;

      try {
      	DataInputStream in;
      	(in = GameScreen.openStream(dataPath)).readUnsignedByte();
         this.mapRows = in.readUnsignedShort();
         this.mapCols = in.readUnsignedShort();
         this.tileWidth = in.readUnsignedByte();
         this.tileHeight = in.readUnsignedByte();
         this.mapTiles = new short[this.mapRows][this.mapCols];

         int row;
         int col;
         for(row = 0; row < this.mapRows; ++row) {
            for(col = 0; col < this.mapCols; ++col) {
               this.mapTiles[row][col] = in.readShort();
            }
         }

         this.flagRows = in.readUnsignedShort();
         if(this.flagRows != -1) {
            this.flagCols = in.readUnsignedShort();
            this.flagCellWidth = in.readUnsignedByte();
            this.flagCellHeight = in.readUnsignedByte();
            this.flagPixelWidth = this.flagCols * this.flagCellWidth;
            this.flagPixelHeight = this.flagRows * this.flagCellHeight;
            this.flagLayer = new byte[this.flagRows][this.flagCols];

            for(row = 0; row < this.flagRows; ++row) {
               for(col = 0; col < this.flagCols; ++col) {
                  this.flagLayer[row][col] = in.readByte();
               }
            }
         }

         this.tileRows = in.readUnsignedShort();
         if(this.tileRows != -1) {
            this.tileCols = in.readUnsignedShort();
            this.tileCellWidth = in.readUnsignedByte();
            this.tileCellHeight = in.readUnsignedByte();
            this.tilePixelWidth = this.tileCols * this.tileCellWidth;
            this.tilePixelHeight = this.tileRows * this.tileCellHeight;
            this.tileLayer = new short[this.tileRows][this.tileCols];

            for(row = 0; row < this.tileRows; ++row) {
               for(col = 0; col < this.tileCols; ++col) {
                  this.tileLayer[row][col] = in.readShort();
               }
            }
         }

         this.attrRows = in.readUnsignedShort();
         if(this.attrRows != -1) {
            this.attrCols = in.readUnsignedShort();
            this.attrCellWidth = in.readUnsignedByte();
            this.attrCellHeight = in.readUnsignedByte();
            this.attrPixelWidth = this.attrCols * this.attrCellWidth;
            this.attrPixelHeight = this.attrRows * this.attrCellHeight;
            this.attrLayer = new byte[this.attrRows][this.attrCols];

            for(row = 0; row < this.attrRows; ++row) {
               for(col = 0; col < this.attrCols; ++col) {
                  this.attrLayer[row][col] = in.readByte();
               }
            }
         }

         GameScreen.closeStream(in);
      } catch (IOException e) {
         e.printStackTrace();
      }

      int span;
      this.viewportWidth = GameScreen.screenWidth - this.offsetX;
      this.viewportHeight = GameScreen.screenHeight - this.offsetY;
      span = (GameScreen.screenWidth - this.offsetX) / this.tileWidth * this.tileWidth + this.tileWidth;
      this.bufferWidth = span + span % this.tileWidth;
      span = (GameScreen.screenHeight - this.offsetY) / this.tileHeight * this.tileHeight + this.tileHeight;
      this.bufferHeight = span + span % this.tileHeight;
      this.centerOffsetX = (this.bufferWidth >> 1) + this.offsetX;
      this.centerOffsetY = (this.bufferHeight >> 1) + this.offsetY;
      this.bufferCols = (this.bufferWidth >> this.tileShiftX) + 1;
      this.bufferRows = (this.bufferHeight >> this.tileShiftY) + 1;
      this.wrapWidth = this.bufferCols << this.tileShiftX;
      this.wrapHeight = this.bufferRows << this.tileShiftY;
      this.tileSheet = GameScreen.loadImage(imagePath);
      this.buffer = Image.createImage(this.bufferWidth + this.tileWidth, this.bufferHeight + this.tileHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      this.tilesPerRow = this.tileSheet.getWidth() >> this.tileShiftX;
      this.setBounds(0, this.mapCols, 0, this.mapRows);
   }

   // Bounds are given in tiles; -1 means the map edge.
   private void setBounds(int minTileX, int maxTileX, int minTileY, int maxTileY) {
      this.boundMinX = minTileX == -1?0:minTileX << this.tileShiftX;
      this.boundMaxX = maxTileX == -1?this.mapCols << this.tileShiftX:maxTileX << this.tileShiftX;
      this.boundMinY = minTileY == -1?0:minTileY << this.tileShiftY;
      this.boundMaxY = maxTileY == -1?this.mapRows << this.tileShiftY:maxTileY << this.tileShiftY;
   }

   public final void follow(Mover mover, boolean snap) {
      this.target = mover;
      this.setTarget(this.target.currentX, this.target.currentY, this.target.velocityX, this.target.velocityY, snap);
   }

   private void setTarget(int x, int y, int speedX, int speedY, boolean snap) {
      if(snap) {
         this.viewX = x - this.centerOffsetX;
         this.viewY = y - this.centerOffsetY;
         if(this.viewX < 0) {
            this.viewX = 0;
         }

         if(this.viewY < 0) {
            this.viewY = 0;
         }

         this.minCol = this.viewX >> this.tileShiftX;
         this.maxCol = this.viewX + this.bufferWidth >> this.tileShiftX;
         this.minRow = this.viewY >> this.tileShiftY;
         this.maxRow = this.viewY + this.bufferHeight >> this.tileShiftY;
         if(this.mapTiles != null) {
            this.repaintRegion(this.minCol, this.minRow, this.maxCol, this.maxRow);
         }
      } else {
         this.targetX = x;
         this.targetY = y;
         this.targetSpeedX = speedX;
         this.targetSpeedY = speedY;
      }

   }

   public final void update() {
      if(this.target != null) {
         this.targetX = this.target.currentX;
         this.targetY = this.target.currentY;
         this.targetSpeedX = Math.abs(this.target.velocityX);
         this.targetSpeedY = Math.abs(this.target.velocityY);
         if(this.viewX != this.targetX && this.targetSpeedX == 0) {
            this.targetSpeedX = 1;
         }

         if(this.viewY != this.targetY && this.targetSpeedY == 0) {
            this.targetSpeedY = 1;
         }
      }

      if(!this.smoothScroll) {
         this.scrollOffset -= 10;
      }

      int doneX = 0;
      int doneY = 0;
      int goalX = this.targetX - this.centerOffsetX;
      int stopX = goalX - this.targetSpeedX - this.accelX;
      if(this.viewX < stopX) {
         this.viewX += this.targetSpeedX + this.accelX;
         if(absDiff(this.viewX, stopX) > 20) {
            this.accelX += 2;
         }
      } else if(this.viewX > goalX) {
         this.viewX -= this.targetSpeedX + this.accelX;
         if(absDiff(this.viewX, stopX) > 20) {
            this.accelX += 2;
         }
      } else {
         this.accelX = 0;
         this.targetSpeedX = 0;
         this.viewX = this.targetX - this.centerOffsetX;
         doneX = 1;
      }

      int goalY = this.targetY - this.centerOffsetY;
      int stopY = goalY - this.targetSpeedY - this.accelY;
      if(this.viewY < stopY) {
         this.viewY += this.targetSpeedY + this.accelY;
         if(absDiff(this.viewY, stopY) > 20) {
            this.accelY += 2;
         }
      } else if(this.viewY > this.targetY - this.centerOffsetY) {
         this.viewY -= this.targetSpeedY + this.accelY;
         if(absDiff(this.viewY, stopY) > 20) {
            this.accelY += 2;
         }
      } else {
         this.accelY = 0;
         this.targetSpeedY = 0;
         this.viewY = this.targetY - this.centerOffsetY;
         doneY = 1;
      }

      if(this.viewX <= this.boundMinX) {
         this.viewX = this.boundMinX;
         doneX = 1;
      } else if(this.viewX >= this.boundMaxX - this.viewportWidth) {
         this.viewX = this.boundMaxX - this.viewportWidth;
         doneX = 1;
      }

      if(this.viewY <= this.boundMinY) {
         this.viewY = this.boundMinY;
         doneY = 1;
      } else if(this.viewY >= this.boundMaxY - this.viewportHeight) {
         this.viewY = this.boundMaxY - this.viewportHeight;
         doneY = 1;
      }

      if(doneX != 0 && doneY != 0) {
         this.arrived = true;
      }

   }

   private static int absDiff(int first, int second) {
      return Math.abs(first - second);
   }

   public final void paint(Graphics g) {
      if(this.mode == 1) {
         if(this.scrollOffset <= 0) {
            this.scrollOffset = this.tileSheet.getWidth();
         }

         if(this.scrollOffset <= this.tileSheet.getWidth()) {
            g.drawImage(this.tileSheet, this.scrollOffset - this.tileSheet.getWidth(), 0, 0);
         }

         g.drawImage(this.tileSheet, this.scrollOffset, 0, 0);
      } else {
         int firstCol = this.viewX >> this.tileShiftX;
         int firstRow = this.viewY >> this.tileShiftY;
         int lastCol = this.viewX + this.bufferWidth >> this.tileShiftX;
         int lastRow = this.viewY + this.bufferHeight >> this.tileShiftY;
         if(firstCol != this.minCol || lastCol != this.maxCol) {
            if(lastCol > this.maxCol) {
               this.repaintRegion(this.maxCol + 1, firstRow, lastCol, lastRow);
            } else if(firstCol < this.minCol) {
               this.repaintRegion(firstCol, firstRow, this.minCol - 1, lastRow);
            }

            this.minCol = firstCol;
            this.maxCol = lastCol;
         }

         if(firstRow != this.minRow || lastRow != this.maxRow) {
            if(lastRow > this.maxRow) {
               this.repaintRegion(firstCol, this.maxRow + 1, lastCol, lastRow);
            } else if(firstRow < this.minRow) {
               this.repaintRegion(firstCol, firstRow, lastCol, this.minRow - 1);
            }

            this.minRow = firstRow;
            this.maxRow = lastRow;
         }

         // The buffer wraps around, so the view may need up to four pieces.
         int srcX = this.viewX % this.wrapWidth;
         int srcY = this.viewY % this.wrapHeight;
         int endX = (this.viewX + this.bufferWidth) % this.wrapWidth;
         int endY = (this.viewY + this.bufferHeight) % this.wrapHeight;
         boolean noWrapX = srcX < endX;
         boolean noWrapY = srcY < endY;
         int splitX;
         if(noWrapX && noWrapY) {
            this.drawPart(g, srcX, srcY, this.bufferWidth, this.bufferHeight, 0, 0);
         } else if(noWrapY) {
            splitX = this.wrapWidth - srcX;
            this.drawPart(g, srcX, srcY, splitX, this.bufferHeight, 0, 0);
            this.drawPart(g, 0, srcY, endX, this.bufferHeight, splitX, 0);
         } else if(noWrapX) {
            splitX = this.wrapHeight - srcY;
            this.drawPart(g, srcX, srcY, this.bufferWidth, splitX, 0, 0);
            this.drawPart(g, srcX, 0, this.bufferWidth, endY, 0, splitX);
         } else {
            splitX = this.wrapWidth - srcX;
            int splitY = this.wrapHeight - srcY;
            this.drawPart(g, srcX, srcY, splitX, splitY, 0, 0);
            this.drawPart(g, 0, srcY, endX, splitY, splitX, 0);
            this.drawPart(g, srcX, 0, splitX, endY, 0, splitY);
            this.drawPart(g, 0, 0, endX, endY, splitX, splitY);
         }

         g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 20);
      }
   }

   private void repaintRegion(int fromCol, int fromRow, int toCol, int toRow) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(this.bufferGraphics);
      this.bufferGraphics.setColor(0);

      for(int row = fromRow; row <= toRow && row < this.mapTiles.length; ++row) {
         for(int col = fromCol; col <= toCol && col < this.mapTiles[0].length; ++col) {
            short tile = this.mapTiles[row][col];
            int destX = col % this.bufferCols << 5;
            int destY = row % this.bufferRows << 5;
            // Low byte is the tile index, bits from 12 up the flip mode.
            int index = tile & 255;
            int transform = tile >> 12 & 255;
            int srcX = index % this.tilesPerRow << 5;
            int srcY = index / this.tilesPerRow << 5;
            if(transform == 1) {
               transform = 2;
            } else if(transform == 2) {
               transform = 1;
            }

            if(index == -1) {
               this.bufferGraphics.fillRect(destX, destY, this.tileWidth, this.tileHeight);
            } else {
               GameScreen.drawRotatedImage(directGraphics, this.bufferGraphics, this.tileSheet, srcX, srcY, this.tileWidth, this.tileHeight, transform, destX, destY, 0);
            }
         }
      }

   }

   private void drawPart(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
      if(g != null) {
         int screenX = destX + this.offsetX;
         int screenY = destY + this.offsetY;
         g.setColor(0);
         g.setClip(screenX, screenY, width, height);
         g.drawImage(this.buffer, screenX - srcX, screenY - srcY, 0);
      }

   }

   public final int getFlag(int x, int y) {
      try {
         return x >= 0 && y >= 0 && x <= this.flagPixelWidth && y <= this.flagPixelHeight?this.flagLayer[y / this.flagCellHeight][x / this.flagCellWidth]:-1;
      } catch (Exception e) {
         return -1;
      }
   }

   public final int getTile(int x, int y) {
      try {
         return x >= 0 && y >= 0 && x <= this.tilePixelWidth && y <= this.tilePixelHeight?this.tileLayer[y / this.tileCellHeight][x / this.tileCellWidth]:-1;
      } catch (Exception e) {
         return -1;
      }
   }

   public final int getTileIndex(int x, int y) {
      try {
         return x >= 0 && y >= 0 && x <= this.tilePixelWidth && y <= this.tilePixelHeight?y / this.tileCellHeight * this.tileCols + x / this.tileCellWidth:-1;
      } catch (Exception e) {
         return -1;
      }
   }

   public final int getAttribute(int x, int y) {
      try {
         return x >= 0 && y >= 0 && x <= this.attrPixelWidth && y <= this.attrPixelHeight?this.attrLayer[y / this.attrCellHeight][x / this.attrCellWidth]:-1;
      } catch (Exception e) {
         return -1;
      }
   }

   public final int getFlagInMode(int x, int y) {
      return this.mode == 1?0:this.getFlag(x, y);
   }
}
