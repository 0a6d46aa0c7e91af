/*
 * Holds the application's shared state: saved settings, device description strings and the one
 * MainScreen it creates and displays. Settings are parsed from record 1 of a record store during
 * field initialization, before the constructor body runs, and saveRecord later overwrites that
 * record with raw bytes. onCommand and connect are the entry points from outside. Both bring the
 * screen forward through showScreen and set its mode, but onCommand first lets checkState decide
 * from the settings whether actions 17 and 18 are answered through the callback instead.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppController{
	/**
	 * Static, so it is opened once by getRecordStore and shared by every instance.
	 */
	private static RecordStore	recordStore		= null;
	public MIDlet				midlet;
	public Display				display;
	public Displayable			initialScreen;
	public int					screenWidth;
	public int					screenHeight;
	public int					padding;
	public int					mode;
	public int					depth;
	public String				title;
	/**
	 * Filled while fields initialize, which is before the constructor body runs, so the store is
	 * read and any _server value applied before any constructor argument is stored.
	 */
	public Hashtable			settings		= loadSettings();
	private BaseCanvas			currentScreen	= null;
	private String				userAgent;
	private String				screenSize;
	private String				largeFontMetrics;
	private String				mediumFontMetrics;
	private String				smallFontMetrics;
	public boolean				hasPointer;
	private Callback			screenHandler;
	public int					pendingAction;
	public final int			leftSoftKey;
	public final int			rightSoftKey;
	public static boolean		screenShown		= false;
	public static boolean		debugMode		= false;
	
	public AppController(
			MIDlet midlet,
			Display display,
			Displayable s,
			Callback callback,
			int screenWidth,
			int screenHeight,
			int leftSoftKey,
			int rightSoftKey,
			int padding,
			int mode,
			int depth,
			String title,
			boolean debugMode){
		
		if (settings == null){
			settings = new Hashtable();
		}
		
		// Keeps the platform name up to the first slash. A slash at index 0, or no slash, leaves
		// it whole, so a value such as Abc/1.0 gives the agent SN2010-Abc/4.
		String platform = System.getProperty("microedition.platform");
		int slash = platform.indexOf('/');
		if (slash > 0){
			platform = platform.substring(0, slash);
		}
		userAgent = new StringBuffer().append("SN2010-").append(platform)
				.append("/").append(4).toString();
		
		this.display = display;
		this.initialScreen = s;
		this.midlet = midlet;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.padding = padding;
		this.mode = mode;
		this.depth = depth;
		this.title = title;
		
		screenSize = new StringBuffer().append(this.screenWidth).append("X")
				.append(this.screenHeight).toString();
		// One wide character is measured in each of the three system font sizes, and each result
		// is written as its width X the font height.
		String test = "国";
		Font font = Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		largeFontMetrics = new StringBuffer().append(font.stringWidth(test))
				.append("X").append(font.getHeight()).toString();
		font = Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		mediumFontMetrics = new StringBuffer().append(font.stringWidth(test))
				.append("X").append(font.getHeight()).toString();
		font = Font.getFont(
				Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		smallFontMetrics = new StringBuffer().append(font.stringWidth(test))
				.append("X").append(font.getHeight()).toString();
		
		// The same handler is stored here and handed to the screen, so the screen and onCommand
		// report to one callback.
		this.screenHandler = callback;
		this.currentScreen = new MainScreen(this);
		currentScreen.setCallback(screenHandler);
	}
	
	public final String getUserAgent(){
		return userAgent;
	}
	
	public final String getScreenSize(){
		return screenSize;
	}
	
	public final String getLargeFontMetrics(){
		return largeFontMetrics;
	}
	
	public final String getMediumFontMetrics(){
		return mediumFontMetrics;
	}
	
	public final String getSmallFontMetrics(){
		return smallFontMetrics;
	}
	
	/**
	 * Only _uid is checked, through toString; an absent or empty value means not logged in, and
	 * _sid is not consulted.
	 */
	public final boolean isLoggedIn(){
		Object userId = settings.get("_uid");
		if ((userId != null ? userId.toString().length() > 0 : false))
			return true;
		return false;
	}
	
	/**
	 * Switches the screen to mode 2 and always returns 1.
	 */
	public final int beginAction(){
		currentScreen.setMode(2);
		return 1;
	}
	
	/**
	 * Returns at once if the screen is already current. Otherwise it closes any open sub-screen,
	 * displays the screen, starts a fresh thread with running already set to true, and resumes the
	 * connection. Each call that gets past the check creates a new thread.
	 */
	private void showScreen(){
		if (display.getCurrent() == currentScreen)
			return;
		screenShown = true;
		if (currentScreen.inSubScreen)
			currentScreen.closeSubScreen();
		display.setCurrent(currentScreen);
		currentScreen.thread = new Thread(currentScreen);
		currentScreen.running = true;
		currentScreen.thread.start();
		currentScreen.connection.resume();
	}
	
	/**
	 * getRecordStore guarantees record 1 exists, so this replaces its whole content; failures are
	 * printed and dropped.
	 */
	public final void saveRecord(byte src[]){
		try{
			getRecordStore().setRecord(1, src, 0, src.length);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * On first use it opens or creates the store and adds an empty record when there are none, so
	 * record 1 can then be read and overwritten.
	 */
	private static RecordStore getRecordStore() throws RecordStoreException{
		if (recordStore == null){
			recordStore = RecordStore.openRecordStore("mboxclient", true);
			if (recordStore.getNumRecords() == 0)
				recordStore.addRecord(new byte[0], 0, 0);
		}
		return recordStore;
	}
	
	/**
	 * Record layout is a short entry count, then for each entry a one-byte key length, the key
	 * bytes, a two-byte value length and the value bytes. A read error stops parsing but keeps the
	 * entries read so far. The four defaults are put only when the record is missing or empty.
	 */
	private Hashtable loadSettings(){
		Hashtable settings = new Hashtable();
		byte record[] = readRecord();
		if (record == null){
			settings.put("_vCInterval", "5");
			settings.put("_vTInterval", "3");
			settings.put("_vertifyValue", "0");
			settings.put("_lastvTime", "0");
			return settings;
		}
		try{
			DataInputStream inputStream = new DataInputStream(
					new ByteArrayInputStream(record));
			int settingCount = inputStream.readShort();
			for (int i = 0; i < settingCount; i++){
				int keyLength = inputStream.readByte();
				byte keyBytes[] = readBytes(keyLength, inputStream);
				String key = readUtf(keyBytes, 0, keyLength);
				int valueLength = inputStream.readShort();
				byte valueBytes[] = readBytes(valueLength, inputStream);
				String value = readUtf(valueBytes, 0, valueLength);
				settings.put(key, value);
			}
		}catch (Exception e){}
		
		// A non-empty _server setting replaces the request base URL as a side effect of loading.
		String server = (String) settings.get("_server");
		if ((server != null ? server.length() > 0 : false)){
			HttpRequest.baseUrl = server;
		}
		return settings;
	}
	
	/**
	 * A read failure and a zero-length record both give null, which loadSettings treats as no
	 * saved settings.
	 */
	private byte[] readRecord(){
		byte data[] = null;
		try{
			data = getRecordStore().getRecord(1);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (data == null || data.length == 0){
			return null;
		}
		return data;
	}
	
	// Prefixes the two length bytes so the data can be decoded with readUTF.
	private static String readUtf(byte data[], int offset, int length){
		String str = "";
		ByteArrayInputStream inputStream = null;
		DataInputStream dataInputStream = null;
		try{
			// For length 5 the buffer starts 0, 5 and is followed by the five data bytes. A null
			// data array, as readBytes returns for a count of zero, throws inside the try, and the
			// empty string is returned.
			byte buffer[] = new byte[length + 2];
			buffer[0] = (byte) (length >> 8);
			buffer[1] = (byte) length;
			System.arraycopy(data, 0, buffer, 2, length);
			inputStream = new ByteArrayInputStream(buffer);
			dataInputStream = new DataInputStream(inputStream);
			str = dataInputStream.readUTF();
			dataInputStream.close();
			dataInputStream = null;
			inputStream.close();
			inputStream = null;
		}catch (IOException ioException){}catch (Exception e){}finally{
			if (dataInputStream != null){
				try{
					dataInputStream.close();
				}catch (IOException ioException){}
			}
			if (inputStream != null){
				try{
					inputStream.close();
				}catch (IOException ioException){}
			}
		}
		return str;
	}
	
	/**
	 * Returns null for a non-positive count. If the stream ends early, the remaining bytes stay
	 * zero and the partly filled array is still returned.
	 */
	private static byte[] readBytes(int count, DataInputStream dataInputStream){
		if (count <= 0 || dataInputStream == null)
			return null;
		byte buffer[] = null;
		try{
			buffer = new byte[count];
			for (int i = 0; i < count; i++){
				buffer[i] = dataInputStream.readByte();
			}
		}catch (IOException ioException){}
		return buffer;
	}
	
	/**
	 * Actions 17 and 18 go through checkState first; on -1 the callback gets event 1 or 2 and the
	 * screen is not shown. Otherwise the screen is shown. Flag 2 selects mode 0, and any other
	 * flag hands the action to the MainScreen and selects mode 1.
	 */
	public final void onCommand(int flag, int action){
		switch (action){
			case 17:
				if ((action = checkState(action)) == -1){
					screenHandler.onEvent(
							1,
							new InputEvent(0, 0, null));
					return;
				}
				break;
			
			case 18:
				if ((action = checkState(action)) == -1){
					// For action 18, the screen's onBack runs before the callback is told.
					currentScreen.onBack();
					screenHandler.onEvent(
							2,
							new InputEvent(0, 0, null));
					return;
				}
				break;
		}
		
		showScreen();
		pendingAction = action;
		if (flag == 2){
			currentScreen.setMode(0);
		}else{
			((MainScreen) currentScreen).setAction(action);
			currentScreen.setMode(1);
		}
	}
	
	/**
	 * Returns the action when the screen must handle it and -1 when it can be answered directly.
	 * Action 17 gives -1 only when both _uid and _sid are non-empty. Action 18 gives -1 only when
	 * _vertifyUser is a non-zero number, _vertifyValue is below _vCInterval, and from zero up to
	 * _vTInterval minus one days have passed since _lastvTime. That case also increments
	 * _vertifyValue in settings without saving it. Any other action gives -1.
	 */
	private int checkState(int action){
		switch (action){
			case 17:
				String uin = (String) settings.get("_uid");
				String sid = (String) settings.get("_sid");
				if ((uin == null || uin.length() == 0)
						|| (sid == null || sid.length() == 0))
					return action;
				else
					return -1;
			
			case 18:
				String verifyUser = (String) settings.get("_vertifyUser");
				String verifyValue = (String) settings.get("_vertifyValue");
				String lastVerifyTime = (String) settings.get("_lastvTime");
				String countLimit = (String) settings.get("_vCInterval");
				String dayLimit = (String) settings.get("_vTInterval");
				if (verifyUser == null || Integer.parseInt(verifyUser) == 0)
					return action;
				
				int verifyCount = Integer.parseInt(verifyValue);
				if (verifyCount >= Integer.parseInt(countLimit))
					return action;
				
				// Date as yyyymmdd
				Calendar calendar = Calendar.getInstance();
				// Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH, hence
				// the +1 on the month.
				int today = calendar.get(1) * 10000
						+ (calendar.get(2) + 1) * 100
						+ calendar.get(5);
				int lastDay = Integer.parseInt(lastVerifyTime);
				int maxDays = Integer.parseInt(dayLimit);
				// A _lastvTime of 0 gives a day number far below today's, so days exceeds any
				// small limit and the action is returned.
				int days = dayNumber(today) - dayNumber(lastDay);
				if (days < maxDays && days >= 0){
					settings.put("_vertifyValue", String.valueOf(verifyCount + 1));
					break;
				}
				
				return action;
		}
		return -1;
	}
	
	// Days since a fixed origin of a yyyymmdd date, so that a difference counts days across months and years
	private static int dayNumber(int date){
		int year = date / 10000;
		int month = date / 100 % 100;
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the shifted year. (153 * month - 457) / 5 gives 0 for month 3, 306 for
		// month 13 and 337 for month 14, so day 29 of month 14 and day 1 of month 3 come out one
		// day apart.
		if (month <= 2){
			year--;
			month += 12;
		}
		return 365 * year + year / 4 - year / 100 + year / 400 + (153 * month - 457) / 5 + date % 100;
	}
	
	/**
	 * Shows the screen, puts a connecting message on it and selects mode 1, then passes every
	 * argument unchanged to the screen's connection.
	 */
	public final void connect(
			int score,
			String hostname,
			int port,
			int flag,
			String version,
			String serverId,
			String authToken){
		
		showScreen();
		((MainScreen) currentScreen).setMessage("正在连接中...请稍后!");
		currentScreen.setMode(1);
		currentScreen.connection.connect(
				score,
				hostname,
				port,
				flag,
				version,
				serverId,
				authToken);
	}
	
	/**
	 * currentScreen is only assigned in the constructor, to a MainScreen, so the cast holds.
	 */
	public final MainScreen getGameScreen(){
		return (MainScreen) currentScreen;
	}
	
	public final BaseCanvas getCurrentScreen(){
		return currentScreen;
	}
}
