/*
 * Reads an image library: a byte count of image names, each loaded as a SheetFrame into the
 * caller's array, then a byte count of animation sets. Each set is a short action count, and each
 * action is a byte frame count followed by eight shorts per frame. Every set is parsed to keep the
 * stream aligned, but only sets whose file index appears in ids are stored.
 */
import java.io.DataInputStream;

/**
 * 图片库: 加载器保存图片层(image)和动画集(animations); 每个动画集是一组动作, 每个动作是一串帧.
 */
public class ImageCache {
	public SheetFrame[] image;
	public ImageCache[] animations;
	public short[][][] actions; // [动作][帧] = {图片, sx, sy, w, h, dx, dy, 帧数}

	static SheetFrame[] current; // 当前用来画帧的图片层

	/**
	 * 选用一组图片层画之后的动画.
	 */
	public static void use(SheetFrame[] images) {
		// KeyPad draws from whichever array was passed here last.
		current = images;
	}

	/**
	 * 读图片库文件: 图片层放入images, 文件中第k个动画集在ids中时放入sets[k].
	 */
	public void load(String path, int[] ids, ImageCache[] sets, SheetFrame[] images) {
		image = images;
		animations = sets;
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
			int n = in.readByte();
			for (int i = 0; i < n; i++) {
				images[i] = new SheetFrame(Gfx.loadImage(in.readUTF()));
			}
			n = in.readByte();
			for (int k = 0; k < n; k++) {
				ImageCache set = new ImageCache();
				set.actions = new short[in.readShort()][][];
				for (int a = 0; a < set.actions.length; a++) {
					set.actions[a] = new short[in.readByte()][8];
					for (int f = 0; f < set.actions[a].length; f++) {
						for (int j = 0; j < 8; j++) {
							set.actions[a][f][j] = in.readShort();
						}
					}
				}
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] == k) {
						sets[k] = set;
					}
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
