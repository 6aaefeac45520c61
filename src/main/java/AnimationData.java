/**
 * Holds one animation set read from an entry of a packed resource file: fixed-size records of 6
 * bytes (cellData), 4 bytes (partData) and 5 bytes (cellInfo), plus two start tables built from
 * length bytes. load fills the fields in stream order. SpriteAnimation uses frameStarts to find a
 * frame's range of cellInfo records, each record to pick a partStarts range, and each part to
 * index cellData.
 */
public final class AnimationData
{

	public short cellCount;
	public byte[] cellData = null;
	public short shapeCount;
	public byte[] partData = null;
	public short indexCount;
	public short[] partStarts = null;
	public short cellInfoCount;
	public byte[] cellInfo = null;
	public short frameCount;
	public short[] frameStarts = null;

	/**
	 * Returns false on a short read or any exception; fields read before the failure keep their
	 * new arrays and later ones keep their old ones. Each 16-bit count is masked with 0xffff when
	 * used, so it counts as 0..65535.
	 */
	public final boolean load(String s, int idx)
	{
		MBowMIDlet.openResource(s);
		MBowMIDlet.seekEntry(idx);
		try
		{
			cellCount = (short)(MBowMIDlet.readByte() | MBowMIDlet.readByte() << 8);
			if(cellData != null)
			{
				cellData = null;
			}
			cellData = new byte[(0xffff & cellCount) * 6];
			if(MBowMIDlet.readBytes(cellData, 0, (0xffff & cellCount) * 6) != (0xffff & cellCount) * 6)
			{
				return false;
			}
			shapeCount = (short)(MBowMIDlet.readByte() | MBowMIDlet.readByte() << 8);
			if(partData != null)
			{
				partData = null;
			}
			partData = new byte[(0xffff & shapeCount) * 4];
			if(MBowMIDlet.readBytes(partData, 0, (0xffff & shapeCount) * 4) != (0xffff & shapeCount) * 4)
			{
				return false;
			}
			indexCount = (short)(MBowMIDlet.readByte() | MBowMIDlet.readByte() << 8);
			if(partStarts != null)
			{
				partStarts = null;
			}
			partStarts = new short[(0xffff & indexCount) + 1];
			partStarts[0] = 0;
			// Each start is the running sum of one length byte per entry: lengths 3 and 2 give
			// starts 0, 3, 5, so entry i covers partStarts[i] up to partStarts[i+1] - 1.
			for(int i = 1; i < (0xffff & indexCount) + 1; i++)
			{
				partStarts[i] = (short)(0xffff & partStarts[i - 1]
				                        + (MBowMIDlet.readByte() & 0xff));
			}
			cellInfoCount = (short)(MBowMIDlet.readByte() | MBowMIDlet.readByte() << 8);
			if(cellInfo != null)
			{
				cellInfo = null;
			}
			cellInfo = new byte[(0xffff & cellInfoCount) * 5];
			if(MBowMIDlet.readBytes(cellInfo, 0, (0xffff & cellInfoCount) * 5) != (0xffff & cellInfoCount) * 5)
			{
				return false;
			}
			frameCount = (short)(MBowMIDlet.readByte() & 0xff
			                     | (MBowMIDlet.readByte() & 0xff) << 8);
			if(frameStarts != null)
			{
				frameStarts = null;
			}
			frameStarts = new short[(0xffff & frameCount) + 1];
			frameStarts[0] = 0;
			for(int i = 1; i < (0xffff & frameCount) + 1; i++)
			{
				frameStarts[i] = (short)(0xffff & frameStarts[i - 1]
				                         + (MBowMIDlet.readByte() & 0xff));
			}
		}
		catch(Exception exception)
		{
			return false;
		}
		return true;
	}

}
