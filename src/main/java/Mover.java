import java.util.Vector;

public final class Mover {
	public int maxLevel = 2;
	public int cells[];
	public int count;
	public int lastX;
	public int lastY;
	public int currentX;
	public int currentY;
	public int velocityX;
	public int velocityY;
	public boolean locked;
	public boolean hidden;
	public int speedLimit;
	public boolean dirty;
	public int rawValue;
	public boolean flagged;
	public int remainingSteps;
	public boolean done;
	public boolean moving;
	public int startX;
	public int[] pool = new int[4];
	public int firstValue = pool[0];
	public int phaseA;
	public int phaseB;
	public int phaseC;
	public int phaseD;	
	public static int stageIndex;
	public static int stageCount;
	public static int score;
	public static int bestScore;
	public static int timer;
	public int selectedSlot = -1;
	public Vector entries = new Vector(); 
	public int rawByte;
	public boolean paused = false;
	public int frame;
	
	public Mover( ) {
	}
	public Mover( int as[] ) {
		cells = as;
	}
	
	public final int getSignedValue() {
		return ( byte ) rawByte;
	}
	
	public final void step() {
		currentX += velocityX;
		currentY += velocityY;
		if ( Math.abs( currentX - lastX ) >= 32 || Math.abs( currentY - lastY ) >= 32 ) {
			moving = false;
			lastX = currentX;
			lastY = currentY;
			remainingSteps--;
		}
	}
}
