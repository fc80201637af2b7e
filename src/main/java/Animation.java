/**
 * One sprite slot: whether it is shown, whether its frame is held, and the animation set on it.
 */
public final class Animation
{
	public boolean visible;
	public boolean paused;
	public int anim;
	public int type;
	public boolean flag;
	/**
	 * Advanced once per game-loop tick unless paused.
	 */
	public int frame;
}
