/*
 * Runs a stock market in two stages: stage 0 lists eight stocks with price and change, stage 1
 * shows one stock's chart and lets the current player buy or sell. loadImages and loadTradeImages
 * each save GameScreen.screen and switch it, and unloadMainImages and unloadTradeImages restore it
 * and drop their images, so each load pairs with its unload. tick(0) rolls random changes once per
 * visit; tick(1) grows the chart and rebuilds tradeAmount from the four digits handleKey edits.
 * Prices and holdings are static, shared across instances.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StockScreen {
	 public Random random = new java.util.Random();
	 public static byte selectedStock ;//所选股票
	 public byte optionAbove = 0;
	 /**
	  * The three option fields are a rolling window over menu rows 0 to 2; only selectedOption
	  * decides the action, the other two are drawn above and below it.
	  */
	 public byte selectedOption = 1;
	 public byte optionBelow = 2;
	 public byte layoutShift ;
	 /**
	  * Digit slot under the cursor, 0 for thousands through 3 for units.
	  */
	 public byte optionIndex= 3;
	public byte thousandsDigit ;
	public byte hundredsDigit ;
	public byte tensDigit ;
	public byte unitsDigit ;
	 /**
	  * Width of the chart clip; tick(1) widens it by 2 per call up to 116 so the chart appears
	  * from left to right, and unloadTradeImages resets it.
	  */
	 public int clipWidth = 0;
	public Image stockImage,nameImage,titleImage,insideImage;
	public Image btuImage,xtuImage,choiceRectImage;
	public Image stockNumImage,greenNumImage,redNumImage;
	public Image pointImage,buyStockBgImage,buyStockImage;
	public Image buySellBgImage,runChartImage,bankPointImage;
	public Image moneyNumImage, selectImage;
	/**
	 * Prices are integers in hundredths; priceValues holds the same figure divided by 100 for
	 * display, so 4521 shows as 45.21.
	 */
	public static int[] basePrices=new int[5+2+1];//股票基准价格
	public static float[] priceValues = new float[5+2+1];//股票价格
	 public float[] changeValues = new float[5+2+1];//股票涨跌数值
	 public int[] changeRaw = new int[5+2+1];
	 public int[] baseRaw = new int[5+2+1];
	public static int[] holdings = new int[5+2+1];//持股数量
	  public static int tradeAmount;
	  public static int pendingCount;
	public boolean needsRefresh = true;
	 public boolean basePricesReady;
	 public boolean tradeMode;
	  
	 // 公共方法
	 public final void loadImages() {
		 stockImage = GameScreen.loadImage( "/Image/stock.png" );
		 titleImage = GameScreen.loadImage( "/Image/title.png" );
		 nameImage = GameScreen.loadImage( "/Image/name.png" );
		 btuImage = GameScreen.loadImage( "/Image/BtuK.png" );
		 choiceRectImage = GameScreen.loadImage( "/Image/choiceRect.png" );
		 stockNumImage = GameScreen.loadImage( "/Image/stockNum.png" ); 
		 greenNumImage = GameScreen.loadImage( "/Image/greenNum.png" ); 
		 redNumImage = GameScreen.loadImage( "/Image/redNum.png" );
		 pointImage = GameScreen.loadImage( "/Image/point.png" );
		 selectImage = GameScreen.loadImage( "/Image/select.png" );
		 GameScreen.stockReturnScreen = GameScreen.screen;
		 GameScreen.screen = 25;
	 }
	 
	 private void unloadMainImages()
	 {
		 GameScreen.redCardActive = false;
		 needsRefresh = true;
		 stockImage = null;
		 titleImage = null;
		 btuImage = null;
		 nameImage = null;
		 choiceRectImage = null;
		 stockNumImage = null;
		 greenNumImage = null;
		 redNumImage = null;
		 pointImage = null;
		 selectImage = null;
		 // Restores the screen saved by loadImages and marks the slot empty with -1; setting
		 // needsRefresh above makes the next visit roll new prices.
		 GameScreen.screen = GameScreen.stockReturnScreen;
		 GameScreen.stockReturnScreen = -1;
	 }
	 
	 private void loadTradeImages()
	 {	 
		 xtuImage = GameScreen.loadImage( "/Image/XtuK.png" );
		 insideImage=GameScreen.loadImage( "/Image/inside.png" );
		 buyStockBgImage = GameScreen.loadImage( "/Image/buyStockBg.png" );
		 buyStockImage = GameScreen.loadImage( "/Image/buyStock.png" ); 
		 moneyNumImage = GameScreen.loadImage( "/Image/moneyNum.png" ); 
		 bankPointImage = GameScreen.loadImage( "/Image/bankPoint.png" );
		 buySellBgImage = GameScreen.loadImage( "/Image/buySellBg.png" );
		 runChartImage = GameScreen.loadImage( "/Image/runChart.png" );
		 // Saved in its own slot, so leaving the trade view restores the screen that was current
		 // when it opened while stockReturnScreen stays intact.
		 GameScreen.tradeReturnScreen = GameScreen.screen;
		 GameScreen.screen = 26;
	 }
	 
	 private void unloadTradeImages()
	 {
		 tradeMode = false;
		 xtuImage = null;
		 insideImage = null;
		 buyStockBgImage = null;
		 buyStockImage = null;
		 bankPointImage = null;
		 buySellBgImage = null;
		 runChartImage = null;
		 thousandsDigit = 0;
		 hundredsDigit = 0;
		 tensDigit = 0;
		 unitsDigit = 0;
		 clipWidth = 0;
		 optionIndex = 3;
		GameScreen.screen = GameScreen.tradeReturnScreen;
		GameScreen.tradeReturnScreen = -1;
	 }

	public final void paint( Graphics g, int stage ) {
		switch ( stage ) {
		case 0:
			/* Draw the main screen */
			g.setColor( 0 );
			g.fillRect( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );
			g.drawImage( btuImage, 0, 0, 0 );
			g.drawImage( choiceRectImage, 5, 96 + selectedStock * 24, Graphics.LEFT | Graphics.TOP );
			g.drawImage( stockImage, ( GameScreen.screenWidth - stockImage.getWidth() ) / 2, 8, Graphics.LEFT | Graphics.TOP );

			for ( int i = 0; i < 3; i++ ) {
				// Only the third title is pulled 10 pixels left; layoutShift is cleared after
				// every draw so the shift never carries over.
				if ( i == 2 ) {
					layoutShift = 1;
				}
				GameScreen.drawImagePart( g, titleImage, 8 + i * ( titleImage.getWidth() + 10 ) - ( layoutShift * 10 ), 70, 0, i * 18,
				                          75, 18 );
				layoutShift = 0;
			}
			for ( int i = 0; i < 8; i++ ) {
				GameScreen.drawImagePart( g, nameImage, 8, 100 + i * ( nameImage.getHeight() / 8 + 8 ), 0, i * 16, 70, 16 );
			}
			for ( int i = 0; i < basePrices.length; i++ ) {
				// The x position moves one 9-pixel digit width per missing integer digit: 92 above
				// 100, 101 for two digits, 110 below 10. A negative raw change draws in green,
				// otherwise red.
				if ( priceValues[i] > 100 ) {
					if ( changeRaw[i] < 0 ) {
						GameScreen.drawNumber( g, greenNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 92, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					} else {
						GameScreen.drawNumber( g, redNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 92, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					}
				} else if ( priceValues[i] < 10 ) {
					if ( changeRaw[i] < 0 ) {
						GameScreen.drawNumber( g, greenNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 110, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					} else {
						GameScreen.drawNumber( g, redNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 110, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					}
				} else {
					if ( changeRaw[i] < 0 ) {
						GameScreen.drawNumber( g, greenNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 101, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					} else {
						GameScreen.drawNumber( g, redNumImage, new StringBuffer( String.valueOf( priceValues[i] ) ).toString(), 101, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					}
				}

				if ( changeRaw[i] < 0 ) {
					GameScreen.drawImagePart( g, pointImage, 122, 105 + i * ( nameImage.getHeight() / 8 + 8 ), 48, 0, 4, 11 );
				} else {
					GameScreen.drawImagePart( g, pointImage, 122, 105 + i * ( nameImage.getHeight() / 8 + 8 ), 44, 0, 4, 11 );
				}

			}
			// For falls the absolute value is drawn, so the number text carries no minus sign; the
			// pointImage pieces around it differ by direction.
			for ( int i = 0; i < changeValues.length; i++ ) {
				if ( changeRaw[i] < 0 ) {
					GameScreen.drawNumber( g, greenNumImage, new StringBuffer( String.valueOf( Math.abs( changeValues[i] ) ) ).toString(), 180, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					GameScreen.drawImagePart( g, pointImage, 192, 105 + i * ( nameImage.getHeight() / 8 + 8 ), 48, 0, 4, 11 );
					GameScreen.drawImagePart( g, pointImage, 168, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 11 * 3, 0, 11, 11 );
					GameScreen.drawImagePart( g, pointImage, 217, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 11 * 2, 0, 11, 11 );
				} else {
					GameScreen.drawNumber( g, redNumImage, new StringBuffer( String.valueOf( changeValues[i] ) ).toString(), 180, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 9, 0 );
					GameScreen.drawImagePart( g, pointImage, 192, 105 + i * ( nameImage.getHeight() / 8 + 8 ), 44, 0, 4, 11 );
					GameScreen.drawImagePart( g, pointImage, 168, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 11, 0, 11, 11 );
					GameScreen.drawImagePart( g, pointImage, 217, 103 + i * ( nameImage.getHeight() / 8 + 8 ), 0, 0, 11, 11 );
				}
			}
			GameScreen.drawImagePart( g, selectImage, 0, GameScreen.screenHeight - selectImage.getHeight(), 0, 0, 23, 22 );
			GameScreen.drawImagePart( g, selectImage, GameScreen.screenWidth - 23, GameScreen.screenHeight - selectImage.getHeight(), 23 * 2, 0, 23, 22 );
			break;
		case 1:
			/* Draw the buy/sell screen */
			int i;

			// Everything in this stage is drawn relative to a 176 by 208 panel placed at 32, 50.
			g.translate( 32, 50 );
			g.setColor( 0x83d6f6 );
			g.fillRect( 0, 0, 176, 208 );
			g.drawImage( xtuImage, 0, -18, Graphics.LEFT | Graphics.TOP );

			GameScreen.drawImagePart( g, nameImage, ( 176 - nameImage.getWidth() ) / 2, 10, 0, selectedStock * 16, 70, 16 );

			for ( i = 0; i < 4; i++ ) {
				if ( i >= 2 ) {
					layoutShift = 1;
				}
				// The four labels form a 2 by 2 grid: i 0 and 1 sit 80 pixels apart, and
				// layoutShift moves i 2 and 3 back 160 pixels and down 45 onto a second row.
				GameScreen.drawImagePart( g, insideImage, 88 - insideImage.getWidth() - 20 + i * 80 - layoutShift * 160, 114 + layoutShift * 45 ,0, i * 15, 43, 15 );
				layoutShift = 0;
			}

			g.drawImage( runChartImage, 30, 40, 0 );
			g.setClip( 29, 39, clipWidth, 51 );

			// The chart's last point moves 20 pixels per 10 points of change, lower for falls and
			// higher for rises; a change of -2.37 ends at 65 + (int) 4.74 = 69.
			if ( changeRaw[selectedStock] < 0 ) {
				GameScreen.drawChart( g, 31, 55, 40, 80, 50, 50, 70, 75, 80, 60, 110, 65 + (int)( 20 * Math.abs( changeValues[selectedStock] / 10 ) ), 0xc4c1c8, 0x19a619, 5 );
			} else {
				GameScreen.drawChart( g, 31, 75, 40, 65, 50, 40, 70, 55, 80, 70, 110, 65 - (int)( 20 * Math.abs( changeValues[selectedStock] / 10 ) ), 0xc4c1c8, 0xcd051c, 5 );
			}
			g.setClip( 0, 0, 176, 208 );

			GameScreen.drawNumber( g, stockNumImage, new StringBuffer( String.valueOf( priceValues[selectedStock] ) ).toString(), 25, 138, 9, 0 );

			// The decimal point marker follows the same one-digit shifts as the price: 9 pixels
			// right from 100 up, 9 left below 10.
			if ( priceValues[selectedStock] >= 100 ) {
				GameScreen.drawImagePart( g, pointImage, 46 + 9, 140, 52, 0, 4, 11 );
			} else if ( priceValues[selectedStock] < 10 ) {
				GameScreen.drawImagePart( g, pointImage, 46 - 9, 140, 52, 0, 4, 11 );
			} else {
				GameScreen.drawImagePart( g, pointImage, 46, 140, 52, 0, 4, 11 );
			}

			GameScreen.drawNumber( g, stockNumImage, new StringBuffer().append( GameScreen.players[GameScreen.currentPlayer].deposit ).toString(), 105, 138, 9, 0 );
			if ( changeRaw[selectedStock] < 0 ) {
				GameScreen.drawNumber( g, greenNumImage, new StringBuffer( String.valueOf( Math.abs( changeValues[selectedStock] ) ) ).toString(), 34, 183, 9, 0 );
				GameScreen.drawImagePart( g, pointImage, 46, 185, 48, 0, 4, 11 );
				GameScreen.drawImagePart( g, pointImage, 22, 183, 11 * 3, 0, 11, 11 );
				GameScreen.drawImagePart( g, pointImage, 71, 183, 11 * 2, 0, 11, 11 );
			} else {
				GameScreen.drawNumber( g, redNumImage, new StringBuffer( String.valueOf( changeValues[selectedStock] ) ).toString(), 34, 183, 9, 0 );
				GameScreen.drawImagePart( g, pointImage, 46, 185, 44, 0, 4, 11 );
				GameScreen.drawImagePart( g, pointImage, 22, 183, 11, 0, 11, 11 );
				GameScreen.drawImagePart( g, pointImage, 71, 183, 0, 0, 11, 11 );
			}
			GameScreen.drawNumber( g, stockNumImage, new StringBuffer().append( holdings[selectedStock] ).toString(), 105, 183, 9, 0 );
			// Before a trade is chosen the three-row option wheel is drawn with selectedOption in
			// the middle; in tradeMode the four-digit amount entry replaces it.
			if ( !tradeMode ) {

				int x = ( 176 - buyStockBgImage.getWidth() ) / 2;
				g.drawImage( buyStockBgImage, x, 191, 0 );
				GameScreen.drawImagePart( g, buyStockImage, x + 30, 215, 0, optionAbove * 11, 23, 11 );
				GameScreen.drawImagePart( g, buyStockImage, x + 30, 228, 0, selectedOption * 11, 23, 11 );
				GameScreen.drawImagePart( g, buyStockImage, x + 30, 242, 0, optionBelow * 11, 23, 11 );

			} else {
			
				int x = ( 176 - buySellBgImage.getWidth() ) / 2;

				g.drawImage( buySellBgImage, x, 191 + 12, 0 );

				g.drawImage( bankPointImage, 70 + 10 * optionIndex, 212, 0 );
				// Digit under the cursor
				switch ( optionIndex ) {
				case 0:
					GameScreen.drawImagePart( g, moneyNumImage, 69, 218, thousandsDigit * 7, 0, 7, 7 );
					break;
				case 1:
					GameScreen.drawImagePart( g, moneyNumImage, 69 + 10, 218, hundredsDigit * 7, 0, 7, 7 );
					break;
				case 2:
					GameScreen.drawImagePart( g, moneyNumImage, 69 + 20, 218, tensDigit * 7, 0, 7, 7 );
					break;
				case 3:
					GameScreen.drawImagePart( g, moneyNumImage, 69 + 30, 218, unitsDigit * 7, 0, 7, 7 );
					break;

				}

				GameScreen.drawImagePart( g, moneyNumImage, 69, 218, thousandsDigit * 7, 0, 7, 7 );
				GameScreen.drawImagePart( g, moneyNumImage, 69 + 10, 218, hundredsDigit * 7, 0, 7, 7 );
				GameScreen.drawImagePart( g, moneyNumImage, 69 + 20, 218, tensDigit * 7, 0, 7, 7 );
				GameScreen.drawImagePart( g, moneyNumImage, 69 + 30, 218, unitsDigit * 7, 0, 7, 7 );

			}
			break;
		}
	}

	public final void handleKey( int key, int stage ) {
		switch ( stage ) {
		case 0:
			/* Handle the key press for the main screen */
			switch ( key ) {
			case -7:
				System.out.println( "111111" );
				unloadMainImages();
				break;
			case Canvas.KEY_NUM5: // Fire
			case -5:
			case -6:
				loadTradeImages();
				break;
			case Canvas.KEY_NUM8: // Down
			case -2:
				// Selection wraps across the eight rows: down from 7 goes to 0, up from 0 goes to
				// 7.
				selectedStock = (byte)( selectedStock < 7 ? selectedStock + 1 : 0 );
				break;
			case Canvas.KEY_NUM2: // Up
			case -1:
				selectedStock = (byte)( selectedStock > 0 ? selectedStock - 1 : 7 );
				break;
			}
			break;
		case 1:
			// Handle the key press for the buy/sell screen
			switch ( key ) {
			// In tradeMode key -7 only clears the entered amount and returns to the wheel;
			// otherwise it leaves the trade view.
			case -7:
				if ( tradeMode ) {
					thousandsDigit = 0;
					hundredsDigit = 0;
					tensDigit = 0;
					unitsDigit = 0;
					optionIndex = 3;
					tradeMode = false;
				} else {
					unloadTradeImages();
				}
				break;
			case Canvas.KEY_NUM4: // Left
			case -3:
				optionIndex = (byte)( optionIndex > 0 ? optionIndex - 1 : 3 );
				break;
			case Canvas.KEY_NUM6: // Right
			case -4:
				optionIndex = (byte)( optionIndex < 3 ? optionIndex + 1 : 0 );
				break;
			case Canvas.KEY_NUM2: // Up
			case -1:
				if ( tradeMode ) {
					switch ( optionIndex ) {
					case 0: // Thousands
						// Up lowers the digit and wraps 0 to 9; down does the reverse.
						thousandsDigit = (byte)( thousandsDigit > 0 ? thousandsDigit - 1 : 9 );
						break;
					case 1: // Hundreds
						hundredsDigit = (byte)( hundredsDigit > 0 ? hundredsDigit - 1 : 9 );
						break;
					case 2: // Tens
						tensDigit = (byte)( tensDigit > 0 ? tensDigit - 1 : 9 );
						break;
					case 3: // Units
						unitsDigit = ( byte )( unitsDigit > 0 ? unitsDigit - 1 : 9 );
						break;
					}
				} else {
					// All three wheel fields turn together, keeping their one-apart order modulo
					// 3: from 0, 1, 2 one up press gives 2, 0, 1.
					optionAbove = (byte)( optionAbove > 0 ? optionAbove - 1 : 2 );
					selectedOption = (byte)( selectedOption > 0 ? selectedOption - 1 : 2 );
					optionBelow = (byte)( optionBelow > 0 ? optionBelow - 1 : 2 );
				}
				break;
			case Canvas.KEY_NUM8: // Down
			case -2:
				if ( tradeMode ) {
					switch ( optionIndex ) {
					case 0: // Thousands
						thousandsDigit = ( byte )( thousandsDigit < 9 ? thousandsDigit + 1 : 0 );
						break;
					case 1: // Hundreds
						hundredsDigit = ( byte )( hundredsDigit < 9 ? hundredsDigit + 1 : 0 );
						break;
					case 2: // Tens
						tensDigit = ( byte )( tensDigit < 9 ? tensDigit + 1 : 0 );
						break;
					case 3: // Units
						unitsDigit = ( byte )( unitsDigit < 9 ? unitsDigit + 1 : 0 );
						break;
					}
				} else {
					optionAbove = (byte)( optionAbove < 2 ? optionAbove + 1 : 0 );
					selectedOption = (byte)( selectedOption < 2 ? selectedOption + 1 : 0 );
					optionBelow = (byte)( optionBelow < 2 ? optionBelow + 1 : 0 );
				}
				break;
			case Canvas.KEY_NUM5: // Fire
			case -5:
			case -6:
				if ( tradeMode ) {
					// The trade comes from the wheel option that opened tradeMode: 0 buys and 1
					// sells tradeAmount shares.
					switch ( selectedOption ) {
					case 0: // Buy
						if ( GameScreen.players[GameScreen.currentPlayer].deposit > 0 && 
								GameScreen.players[GameScreen.currentPlayer].deposit > tradeAmount * basePrices[selectedStock] / 100 ) {
							holdings[selectedStock] += tradeAmount;
							GameScreen.players[GameScreen.currentPlayer].deposit -= tradeAmount * basePrices[selectedStock] / 100;
						} else {
							GameScreen.message = "银行没有足够的存款！！";
							GameScreen.showMessage( ( byte ) 26 );
						}
						break;
					case 1: // Sell
						if ( holdings[selectedStock] >= 0 && holdings[selectedStock] >= tradeAmount ) {
							holdings[selectedStock] -= tradeAmount;
							GameScreen.players[GameScreen.currentPlayer].deposit += tradeAmount * basePrices[selectedStock] / 100;

						} else {
							GameScreen.message = "当前持股数不足！！";
							GameScreen.showMessage( ( byte ) 26 );
						}
						break;

					}
					// Every confirm in tradeMode, successful or not, returns to the wheel while
					// keeping the entered digits.
					tradeMode = false;
				} else {
					switch ( selectedOption ) {
					// Options 0 and 1 both just enter tradeMode; the next confirm reads
					// selectedOption to choose buy or sell.
					case 0:
						tradeMode = true;
						break;
					case 1:
						tradeMode = true;
						break;
					case 2:
						unloadTradeImages();
						break;
					}
				}
				break;
			}

			break;
		}
	}

	public final void tick( int stage ) {
		int i;
		switch ( stage ) {
		case 0:
			/* Advance stock prices by a random amount */
			if ( needsRefresh ) {
				for ( i = 0; i < changeRaw.length; i++ ) {
					// nextInt() % 1000 gives -999 to 999, a change of up to 9.99 either way; with
					// redCardActive every change is made non-negative.
					changeRaw[i] = random.nextInt() % 1000;
					if ( GameScreen.redCardActive ) {
						changeRaw[i] = Math.abs( changeRaw[i] );
					}
					// Multiples of 10 get 1 added, so -240 becomes -239 and 0 becomes 1; no raw
					// change stays zero.
					if ( changeRaw[i] % 10 == 0 ) {
						changeRaw[i] = changeRaw[i] + 1;
					}
					changeValues[i] = (float)changeRaw[i] / 100;

				}
				if ( !basePricesReady ) {
					// Base prices are drawn once per instance: abs(nextInt() % 7000) + 1000 lies
					// in 1000 to 7999, shown as 10.00 to 79.99.
					for ( i = 0; i < baseRaw.length; i++ ) {
						baseRaw[i] = Math.abs( random.nextInt() % 7000 ) + 1000;
						basePrices[i] = baseRaw[i];

					}
					basePricesReady = true;
				}

				// 计算股票价格
				for ( i = 0; i < basePrices.length; i++ ) {
					if ( changeRaw[i] < 1 ) {
						// The compound assignment truncates the float result back to int: 4521
						// with a -2.37 change loses 4521 * 0.0237 = 107.15, leaving 4413.
						basePrices[i] -= basePrices[i] * Math.abs( changeValues[i] / 100 );
						if ( basePrices[i] % 10 == 0 ) {
							basePrices[i] = basePrices[i] + 1;
						}
						priceValues[i] = (float)( basePrices[i] / 100.0F );

					} else {
						// Rises use the same percentage: 4521 up 2.37 becomes 4628.15, truncated
						// to 4628.
						basePrices[i] += basePrices[i] * Math.abs( changeValues[i] / 100) ;
						if ( basePrices[i] % 10 == 0 ) {
							basePrices[i] = basePrices[i] + 1;
						}
						priceValues[i] = (float)( basePrices[i] / 100.0F );
					}

				}

				needsRefresh = false;
			}
			break;
		case 1:
			// Advance the stock price chart
			if ( clipWidth < 116 ) {
				clipWidth += 2;
			}

			if ( tradeMode ) {
				// The digits are recombined every tick, so 0, 1, 2, 5 gives 125; buy and sell read
				// the amount from here.
				tradeAmount = thousandsDigit * 1000 + hundredsDigit * 100 + tensDigit * 10 + unitsDigit;
			}
			break;
		}
	}
}
