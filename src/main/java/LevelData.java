public final class LevelData {
   public short[][] layer0;
   public short[][] layer1;
   public short[][] layer2;
   public short[][] layer3;
   public short[] attributes;
   public String[] names;
   public byte[] codes;
   public byte[] data;
}
