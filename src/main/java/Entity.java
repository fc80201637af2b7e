/*
 * Holds one actor read from a packed level record: loadFrom fills eight 16-bit attributes and a
 * run of 32-bit extra values, then copies kind, baseFrame and renderType from the
 * GameCanvas.actorTypeData row selected by attributes[0]. Bits of attributes[6] drive the sprite
 * slot: 2 resumes or pauses it, 4 shows or hides it, and 0x10 marks entities activateHotItem may
 * pick. loadFrom has to run first, since the other methods read attributes or extraData.
 */
import javax.microedition.lcdui.Image;

public final class Entity
{
	public byte kind;
	public short baseFrame;
	public byte renderType;
	public int[] attributes;
	public int[] extraData;
	public boolean hidden = false;
	public boolean active;
	public short slot = -1;
	public boolean flag = false;
	public byte drawLayer;
	public int targetId;
	public Image image;
	public Animation animation;
	public int actorId;
	
	/**
	 * Values are truncated to 16 bits, so 70000 is stored as 4464. Writing index 6 re-applies the
	 * slot state from bits 2 and 4; while slot is -1 those calls change nothing.
	 */
	final void setAttribute(int index, int value)
	{
		attributes[index] = (short) value;
		if (index == 6)
		{
			if ((attributes[index] & 2) != 0)
				resumeSlot();
			else
				pauseSlot();
			
			if((attributes[index] & 4) != 0)
				enableSlot();
			else
				disableSlot();
		}
	}
	
	final boolean isVisible()
	{
		if (GameCanvas.actorTypeData[GameCanvas.actorTypeOffsets[attributes[0]]] != -1)
			return true;
	    return false;
	}

	final boolean isAnimated()
	{
		if ((attributes[6] & 2) != 0) 
			return true;
		else
			return false;
	}

	final int getFrameValue()
	{
	    return GameCanvas.actorTypeData[GameCanvas.actorTypeOffsets[attributes[0]]];
	}

	/**
	 * Takes the first entity in array order whose attributes[6] has bits 0x10 and 2 set and whose
	 * extraData[9] is not -1, records its index in hotIndex and activates extraData[9].
	 */
	public static final boolean activateHotItem(int value)
	{
		if (GameCanvas.entities == null) return false;
		
		for (int i = 0; i < GameCanvas.entities.length; i ++)
		{
			if ((GameCanvas.entities[i].attributes[6] & 0x10) != 0)
			{
				if (GameCanvas.entities[i].isAnimated())
				{
					if (GameCanvas.entities[i].extraData[9] != -1)
					{
						GameCanvas.hotIndex = i;
						GameCanvas.activateItem(GameCanvas.entities[GameCanvas.hotIndex].extraData[9]);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the bytes consumed. Layout: attributes 0–3 as little-endian 16-bit values, one count
	 * byte, attributes 4–7, then little-endian 32-bit extra values.
	 */
	final int loadFrom(byte[] buffer, int offset)
	{
		int cursor = offset;
		
		if (attributes == null) 
			attributes = new int[8];
		
		// The count byte sits at offset 8; after the -8 below the extra count is that byte minus
		// 4, so 12 gives 8 values, 32 bytes.
		byte extraCount = (byte) ((buffer[cursor + 8] & 0xFF) + 4);

		for (int idx = 0; idx < 8; idx ++)
		{
			attributes[idx] = (short) ((buffer[cursor] & 0xFF) + ((buffer[cursor + 1] & 0xFF) << 8));
			cursor += 2;
			if (idx == 3)
			{
				cursor ++;
			}
		}
		
		extraCount -= 8;
		
		kind = (byte)GameCanvas.actorTypeData[GameCanvas.actorTypeOffsets[attributes[0]] + 2];
		baseFrame = GameCanvas.actorTypeData[GameCanvas.actorTypeOffsets[attributes[0]]];
		renderType = (byte)GameCanvas.actorTypeData[GameCanvas.actorTypeOffsets[attributes[0]] + 3];
		// Allocated only on the first load; kinds 1 and 2 get spare room for the packed value
		// built below.
		if (extraData == null) 
			extraData = new int[extraCount + (kind == 1 ? 4 : kind == 2 ? 3 : 0)];

		for (int idx = 0; idx < extraCount; idx ++)
		{
			// Leaves index 8 (kind 1) or 4 (kind 2) free for that packed value.
			if ((8 == idx && kind == 1) || (4 == idx && kind == 2)) ++idx;
			extraData[idx] = (buffer[cursor + 3] & 0xFF) << 24;
			extraData[idx] += (buffer[cursor + 2] & 0xFF) << 16;
			extraData[idx] += (buffer[cursor + 1] & 0xFF) << 8;
			extraData[idx] += buffer[cursor] & 0xFF;
			cursor += 4;
		}
		if (kind == 1 || kind == 2)
		{
			int originalValue = 0;
			// Bit 0 of attributes[5] becomes the flag -1 or 0; a value above 1 keeps its other
			// bits plus 1, 0x10000 and 0x1000000, so 6 packs to 0x1010007 and leaves attributes[5]
			// at 0.
			if (attributes[5] > 1)
			{
				originalValue = attributes[5] & -2;
				originalValue = originalValue | 1;
				originalValue = originalValue | 0x10000;
				originalValue = originalValue | 0x1000000;
			}
			if ((attributes[5] & 1) == 1)
				attributes[5] = -1;
			else
				attributes[5] = 0;
			
		   	if (kind == 1)
				extraData[8] = originalValue;
		   	
			if (kind == 2)
				extraData[4] = originalValue;
		}

		int aType = attributes[1];
		
		// use the next frame when the BLOOD property is "0"
		if (GameCanvas.gameMode == 6 && (aType == 17 || aType == 37 || aType == 20 || aType == 25))
		{
			String val = GameCanvas.midlet.getAppProperty("BLOOD");
			if (val != null && val.equals("0"))
				attributes[5]++;
		}
		
		image = null;			
		drawLayer = 4;
		targetId = -1;
				
		// A slot is taken only while count+1 is below the array length, so the last array entry
		// stays unfilled.
		if (renderType == 2)
		{
			if (GameCanvas.fake3DActorCount + 1 >= GameCanvas.fake3DActors.length)
				System.out.println("Too many fake 3D actor, increase max or reduce count");
			else
				GameCanvas.fake3DActors[GameCanvas.fake3DActorCount ++] = this;
		}

		if (renderType == 3)
		{
			if (GameCanvas.real3DActorCount + 1 >= GameCanvas.real3DActors.length)
				System.out.println("Too many real 3D actor, increase max or reduce count");
			else
				GameCanvas.real3DActors[GameCanvas.real3DActorCount ++] = this;
		}
		
		return cursor - offset;
	}
	
	public final void enableSlot()
	{
		if (slot != -1) 
			GameCanvas.setSpriteVisible(slot, true);
	}

	public final void disableSlot()
	{
		if (slot != -1) 
			GameCanvas.setSpriteVisible(slot, false);
	}

	public final void pauseSlot()
	{
		if (slot != -1) 
			GameCanvas.pauseSprite(slot);
	}

	public final void resumeSlot()
	{
		if (slot != -1) 
			GameCanvas.resumeSprite(slot);
	}
	
	/**
	 * extraData[4] of 1 gives type 2, 2 or 4 give 1, 0 gives 4, anything else 3.
	 */
	public final void applyAnimation()
	{
		int type = 3;
		if (this.extraData[4] == 1)
			type = 2;
		else if (this.extraData[4] == 2 || this.extraData[4] == 4)
			type = 1;
		else if (this.extraData[4] == 0)
			type = 4;

		GameCanvas.setAnimation(this.slot, (short) attributes[5], type, false, 0);
	}

	/**
	 * Works in 8.8 fixed point with weight (value - limit2/2) / (limit1 - limit2); value2 of 0
	 * means value1. (10, 30, 200, 100, 100) gives weight 0.5 and returns 20; a non-positive range
	 * returns value1.
	 */
	private static int interpolate(int value1, int value2, int limit1, int limit2, int value)
	{
		value1 <<= 8;
		value2 <<= 8;
		if (value2 == 0)
			value2 = value1;
		
		int delta = value2 - value1;
		int ratio = 0;
		int range;
		if ((range = limit1 - limit2 << 8) > 0)
			ratio = (int)(((long)(value - (limit2 >> 1) << 8) << 16) / range >> 8);
		
		return value1 + (int)((long)delta * ratio >> 8) >> 8;
	}

	/**
	 * Kinds 1–3 interpolate attributes[2] toward extraData[0] by camera X unless renderType is 1,
	 * which only applies toWorldX; kind 4 does both; other kinds return attributes[2] as is.
	 * getScreenY mirrors this vertically.
	 */
	public final int getScreenX()
	{
		int baseX = this.attributes[2];
		if (this.kind == 3 || this.kind == 1 || this.kind == 2)
			if (renderType != 1)
				baseX = interpolate(attributes[2], extraData[0], GameCanvas.player.extraData[13], GameCanvas.getViewW(), GameCanvas.getCameraX());
			else
				baseX = GameCanvas.toWorldX(baseX);
		
		else if (this.kind == 4)
			baseX = GameCanvas.toWorldX(interpolate(attributes[2], extraData[0], GameCanvas.player.extraData[13], GameCanvas.getViewW(), GameCanvas.getCameraX()));
			
		return baseX;
	}

	public final int getScreenY()
	{
		int baseY = this.attributes[3];
		if (this.kind == 3 || this.kind == 1 || this.kind == 2)
			if (renderType != 1)
				baseY = interpolate(attributes[3], extraData[1], GameCanvas.player.extraData[14], GameCanvas.getViewH(), GameCanvas.getCameraY());
			else
				baseY = GameCanvas.toWorldY(baseY);
		
		else if (this.kind == 4)
			baseY = GameCanvas.toWorldY(interpolate(attributes[3], extraData[1], GameCanvas.player.extraData[14], GameCanvas.getViewH(), GameCanvas.getCameraY()));
	    
		return baseY;
	}
	
	
}
