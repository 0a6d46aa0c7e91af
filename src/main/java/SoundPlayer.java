/*
 * Plays background music and short sound effects through static MMAPI players loaded from
 * resources under /bin/, with the MIME type chosen from the file extension. Effects are prefetched
 * once by loadSounds and reused, while each playMusic call builds a new player and closes the
 * previous one. Both paths share playingIndex and loopCount. Their listeners and the stop
 * bookkeeping depend on isInterruptible, which returns false for every id.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer{
	
	/**
	 * Eight entries, so playMusic accepts ids 0 to 7.
	 */
	private static final String	midiFiles[]	= {
		"1.mid",
		"1.mid",
		"1.mid",
		"1.mid",
		"1.mid",
		"1.mid",
	"1.mid",
	"1.mid" };
	
	private static final String	wavFiles[]	= {
		"zd.wav",
		"dj.wav",
		"fz.wav",
		"gy.wav",
		"js.wav" };
	
	public static Player		sounds[];
	
	private static final int	midiCount	= midiFiles.length;
	
	private static Player		musicPlayer;
	
	private static Player		effectPlayer;
	
	public static int			playingIndex;
	
	public static int			loopCount;
	
	public static int			stoppedIndex;
	
	public static int			stoppedLoop;
	
	private static final String	mimeTypes[][]	= {
		{
			"mid",
			"audio/midi" },
		{
			"amr",
			"audio/amr" },
		{
			"wav",
			"audio/x-wav" },
		{
			"aac",
			"audio/3gp" } };
	
	public static boolean		enabled			= true;
	public static boolean musicOn = false;
	public static boolean paused = false;
	
	public static boolean loaded = false;
	private static Player player;
	
	public SoundPlayer(){
		playingIndex = -1;
	}
	
	/**
	 * Scans from the last entry down, matching the extension at the end of the name, and returns
	 * null when none matches.
	 */
	private static String getMimeType(String filename){
		int len = mimeTypes.length;
		while (--len >= 0){
			if (filename.endsWith(mimeTypes[len][0])){
				return mimeTypes[len][1];
			}
		}
		return null;
	}
	
	private static Player createPlayer(int objectId) throws Exception{
		Player player = Manager.createPlayer(
				"".getClass().getResourceAsStream("/bin/" + midiFiles[objectId]),
				getMimeType(midiFiles[objectId]));
		player.realize();
		player.prefetch();
		return player;
	}
	
	/**
	 * Does nothing once sounds exists, so repeat calls reuse the five prefetched players. A
	 * failure propagates and leaves the array partly filled.
	 */
	public static void loadSounds() throws Exception{
		if (sounds == null){
			sounds = new Player[5];
			for (int i = 0; i < 5; i++){
				Player sound = Manager.createPlayer(
						"".getClass().getResourceAsStream("/bin/" + wavFiles[i]),
						getMimeType(wavFiles[i]));
				sound.realize();
				sound.prefetch();
				sounds[i] = sound;
			}
		}
	}
	
	private static boolean isInterruptible(int id){
		return false;
	}
	
	public static void loopMusic(int index){
		playMusic(index, -1);
	}
	
	/**
	 * Under MMAPI a loop count of -1 repeats indefinitely. An index outside 0 to 4, or a call
	 * before loadSounds, throws inside the try and is only printed.
	 */
	public static void playSound(int index, int loopCount){
		if (!enabled){
			return;
		}
		
		try{
			if (effectPlayer != null && effectPlayer.getState() == Player.STARTED){
				effectPlayer.stop();
			}
			
			effectPlayer = sounds[index];
			playingIndex = index;
			SoundPlayer.loopCount = loopCount;
			effectPlayer.addPlayerListener(new PlayerListener(){
							
							public void playerUpdate(Player player, String event, Object eventData){
								if (event.equals(PlayerListener.STOPPED) && isTrackLocked(playingIndex)){
									playingIndex = -1;
									SoundPlayer.loopCount = -1;
								}
							}
						});
			
			effectPlayer.setLoopCount(loopCount);
			effectPlayer.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void playMusic(int id, int loopCount){
		if (id < 0 || id > midiCount - 1)
			return;
		// isInterruptible is false for every id, so this check never stops a new track from
		// starting.
		if (musicPlayer != null
				&& !isInterruptible(id)
				&& isInterruptible(playingIndex)){
			return;
		}
		
		try{
			if (musicPlayer != null && musicPlayer.getState() == Player.STARTED){
				musicPlayer.stop();
			}
			if (musicPlayer != null){
				musicPlayer.close();
			}
			musicPlayer = createPlayer(id);
			playingIndex = id;
			SoundPlayer.loopCount = loopCount;
			musicPlayer.addPlayerListener(new PlayerListener(){
							
							public void playerUpdate(Player player, String event, Object eventData){
								if (event.equals(PlayerListener.STOPPED) && isTrackLocked(playingIndex)){
									playingIndex = -1;
									SoundPlayer.loopCount = -1;
								}
							}
						});
			
			musicPlayer.setLoopCount(loopCount);
			musicPlayer.start();
			// Volume is set to level 50 of 0 to 100 after start. A player without VolumeControl
			// throws here, and the exception is printed.
			setVolume(musicPlayer, 50);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void setVolume(Player player, int value){
		((VolumeControl) player.getControl("VolumeControl")).setLevel(value);
	}
	
	/**
	 * Only a started player is stopped. stoppedIndex and stoppedLoop become -1 because
	 * isInterruptible is false for every id.
	 */
	public static void stopMusic(){
		try{
			if (musicPlayer != null && musicPlayer.getState() == Player.STARTED){
				int id = playingIndex;
				int loops = loopCount;
				musicPlayer.stop();
				if (isInterruptible(id)){
					stoppedIndex = id;
					stoppedLoop = loops;
				}else{
					stoppedIndex = -1;
					stoppedLoop = -1;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean isTrackLocked(int id){
		return isInterruptible(id);
	}
	
	/**
	 * Stops and closes whatever player holds, then nulls it, so a second call returns at the null
	 * check.
	 */
	public static void release() {
		try {
			if (player == null) {
				return;
			}
			if (player.getState() == Player.STARTED) {
				player.stop();
			}
			player.close();
			player = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
