/*
 * Holds the state of a moving game character: position, velocity, money fields and a card list.
 * step moves it by its velocity and, once it is 32 or more pixels from its last stop on either
 * axis, records the new stop, clears moving and takes one off remainingSteps.
 */
import java.util.Vector;

public final class Mover {
	public int direction = 2;
	public int resources[];
	public int character;
	public int lastX;
	public int lastY;
	public int currentX;
	public int currentY;
	public int velocityX;
	public int velocityY;
	public boolean animationEnded;
	public boolean reversed;
	public int deposit;
	public boolean visible;
	public int cash;
	public boolean usedCard;
	public int remainingSteps;
	public boolean done;
	public boolean moving;
	public int speed;
	public int[] animation = new int[4];
	public int loopFrame = animation[0];
	public int turtleTurns;
	public int turtleFrames;
	public int stayTurns;
	public int stayFrames;	
	public static int npc1Pose;
	public static int npc2Pose;
	public static int npc3Pose;
	public static int npc4Pose;
	public static int npc5Pose;
	public int mood = -1;
	public Vector cards = new Vector(); 
	public int action;
	public boolean bankrupt = false;
	public int slot;
	
	public Mover( ) {
	}
	public Mover( int as[] ) {
		resources = as;
	}
	
	/**
	 * The byte cast keeps only the low 8 bits, so an action of 200 comes back as -56.
	 */
	public final int getAction() {
		return ( byte ) action;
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
