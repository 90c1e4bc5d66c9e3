package unnamed;

public abstract class Entity {

    // Constructor
    public Entity(int x, int y, int frames, int dx, int dy, int life) {
		done = false;
		buffer = new int[6];
		frameCount = 0;
		this.x = x;
		this.y = y;
		frameCount = frames + 1;
		timer = frameCount;
		this.dx = dx;
		this.dy = dy;
		this.life = life;
    }

    // Entity's logic
    public abstract int step();

    // Checks whether the Entity is finished
    public abstract boolean isFinished();

    //**********Fields**********//
    public int x;
    public int y;
    public int timer;
    public boolean done;
    public int buffer[];
    public int dx;
    public int dy;
    public int life;
    public int frameCount;
}
