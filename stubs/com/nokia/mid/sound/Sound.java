/*
 * Stand-in for the phone maker's sound extension API (com.nokia.mid.sound), which no registry
 * serves. The phone's tone player is a device: this keeps the tone data it is given, until it is
 * released, and whether it is playing, and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound
{
	private byte[] data;
	private boolean playing;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		this.data=data;
		playing=false;
	}

	/**
	 * The loop count is ignored, so it stays playing until stop, unlike Nokia's, which ends after
	 * the loops.
	 */
	public void play(int loop)
	{
		playing=true;
	}

	public void stop()
	{
		playing=false;
	}

	public void release()
	{
		stop();
		data=null;
	}
}
