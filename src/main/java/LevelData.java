public final class LevelData {
   public short[][] frames;
   public short[][] primaryBoxes;
   public short[][] secondaryBoxes;
   public short[][] animations;
   public short[] modules;
   public String[] imageNames;
   public byte[] animationLengths;
   public byte[] animationBoxes;
}
