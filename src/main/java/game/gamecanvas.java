/*
 * Runs a 128x128 side-scrolling platform game on a full-screen canvas. A timer task calls DoAll
 * every 25 ms; DoAll advances a state machine keyed by `mode` and then forces a repaint, and paint
 * draws sprites, the screen picked by `textmode`, the fade bars and the level-complete sequence
 * into a back buffer before copying it to the display. Each level has two tile-graphic layers and
 * a mask layer. The mask drives collision and spawning, while the graphic layers are rendered into
 * a 144x144 offscreen map that Scroll updates one 16-pixel row or column at a time. Sprites live
 * in a fixed 60-row int table addressed by index, player and camera positions are kept in
 * thousandths of a pixel, and six high scores persist in a record store.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class gamecanvas extends FullCanvas
{
	/**
	 * Map image 16 pixels larger than the screen each way. The visible part is blitted at
	 * (softxpos, softypos), so sub-tile scrolling needs no redraw.
	 */
	private Image offimage;
	private Graphics offscreenbuffer;
	DirectGraphics DGoffscreenbuffer;
	
	/**
	 * Back buffer for every frame. The map blit, sprites and text land here, and paint copies it
	 * to the display in one drawImage.
	 */
	private Image tileimage;
	private Graphics tileimagebuffer;
	DirectGraphics DGtileimagebuffer;

	/**
	 * Image table indexed by the animation number in sprite column 1. LoadGFX fills fixed slots;
	 * MakeSprites rebuilds 14, 23 and 30 per map, and GetLevelInfo reloads 26 to 29 per enemy set.
	 */
	private Image [] bobgfx;
	/**
	 * Raw key code and its game action. The UI thread writes both; the timer thread reads them and
	 * clears them to consume a press.
	 */
	public int keypressed, game_keypressed;
	public int screenX=128;
	public int screenY=128;
		
	public main midlet=null;
	public String [] tunes;
	
	public int red,green,blue,i;
	
	/**
	 * DoAll state: 0 start, 70/71 splash fade, 72 reset and build title, 10 title, 11 fade into a
	 * level, 20 play, 12 after a lost life, 13 game over, 14 final screen, 800 options, 801
	 * credits, 803 name entry, 900 exit.
	 */
	public int mode=0;
	/**
	 * Screen that paint draws; it usually changes together with mode, and 0 draws no text screen.
	 */
	public int textmode=0;
	/**
	 * Blink counter for the title's START label; paint shows it while the counter is above 5.
	 */
	public int waiter=0;
	public static RecordStore HighScore;
	
	public Timer animTimer;
	public int animperiod=25;
	
	/**
	 * Must hold at least seven characters, because name entry reads and redraws charAt(0) to
	 * charAt(6).
	 */
	public String playerName="       ";
	public int score=0; 
	public String soundopt="YES";
	public String musicopt="YES";
	public String levelopt="EASY"; // 1=easy 2=normal 3=hard
	/**
	 * Numeric form of levelopt, 1 to 3. It scales enemy health, door release time and strike
	 * chance.
	 */
	public int difficulty=1;
	/**
	 * Selected options row, 1 to 6, wrapping at both ends.
	 */
	public int optioncur=1;
	public int hy=0;
	public String[] highscoreplayers;
	public int[] highscorepoints;
	/**
	 * Name-entry cursor column, 0 to 6.
	 */
	public int arrow_x=0;
	public char[] playerNamechars;
	public int lives=3; 

	public Random random;
	
	/**
	 * One row per sprite: [0] state (-1 free, 0 hidden, 1 drawn, -99 updated but not drawn), [1]
	 * image slot, [2] x, [3] y, [4] anchor, [5] DirectGraphics manipulation, [6] nonzero for
	 * screen rather than world coordinates, [7] type and behaviour state, [8] and [9] per-type
	 * data.
	 */
	public int[][] sprites;
	public int anzahlsprites=60;
	public int spritecount=0;
	
	private Image[] icons;
	/**
	 * Horizontal strip of 16x16 tiles; tile n sits at x = (n-1)*16, and anzahl_icons is the strip
	 * width divided by 16.
	 */
	private Image loadicon;
	public int anzahl_icons=0;

	private Image loadfont;
	public int fontwidth=8;
	public int fontheight=8;
	
	/**
	 * World position of the player's top-left corner in thousandths of a pixel, so 16000 is one
	 * tile.
	 */
	public int playerXpos=0;
	public int playerYpos=0;
	public int player = 0;
	/**
	 * Facing: 0 right, 1 left. It also picks the probe side for gates and vase hits.
	 */
	public int playerdir=0;
	/**
	 * Previous MovePlayer code; a change resets playeranimdelay so a new motion shows its first
	 * frame at once.
	 */
	public int lastmm = -1;
	public int playeranimdelay=0;
	
	/**
	 * Sprite slot numbers returned by bornSprite, used everywhere as handles.
	 */
	public int logo;
	public int iecom;
	public int titel;
	public int door1,door2;
	public int explo;
	public int extra;
		
	/**
	 * Level layers, each levelbreite*levelhoehe bytes in row-major order: graphic layer one,
	 * graphic layer two drawn over it, and the mask read by GetIcon.
	 */
	public byte [] leveldata;
	public byte [] leveldata2;
	public byte [] maskdata;
	public int levelbreite=0;
	public int levelhoehe=0;
	/**
	 * Tile coordinates of the offscreen map's top-left corner. The last* pair records where it was
	 * last drawn, so Scroll knows when a new row or column is due.
	 */
	public int levelxpos=0;
	public int levelypos=0;
	public int lastlevelxpos=-1;
	public int lastlevelypos=-1;

	/**
	 * Per level: [0] packed tileset and map number (hundreds pick icons<n>.png, the rest
	 * level<n>.NOK), [1] enemy graphics set, [2] sky colour.
	 */
	public int[][] levelinfo;
	public int level=0;	
	
	/**
	 * Mask codes compared with GetIcon results: walkway and wall block sideways movement, walkway
	 * and ladder stop falling, and the release codes spawn objects in GetLevelInfo.
	 */
	public byte MASK_WALKWAY = 82;
	public byte MASK_WALL = 81;
	public byte MASK_LADDER = 83;
	public byte MASK_PLAYERRELEASE = 84;
	public byte MASK_VASE_START = 85;
	public byte MASK_VASE_END = 88;
	public byte MASK_FIRERELEASE = 89;
	public byte MASK_FIREDIRCHANGE = 90;
	public byte MASK_PLASMARELEASE = 91;
	public byte MASK_GATE = 98;
	public byte MASK_DEAD = 96;
	
	/**
	 * Fill colour for map cells, painted before tiles so transparent tile pixels show it.
	 */
	public int skycolor=0x234C64 ;
	/**
	 * 1 closes the black bars and 2 opens them, 4 pixels per paint; faderypos runs 0 to 68, and
	 * mode changes wait for 68.
	 */
	public int faderdir=0;
	public int faderypos=0;
	public int fading=0;
	
	public long startTime, endTime;
	
	/**
	 * Below 100 and above 0 it counts down while the closed-gate text shows; openGate sets 120, so
	 * the opened text shows until it falls to 100.
	 */
	public int gateblocks=0;
	/**
	 * Title pan direction: 0 right, 1 left.
	 */
	public int titelscrolldir=0;
	/**
	 * Title cycle counter. The top-player table shows below 100, and the logo shows between 110
	 * and 289.
	 */
	public int titelwaiter=0;
		
	/**
	 * Camera origin in thousandths of a pixel; softxpos and softypos are its sub-tile remainder
	 * negated, 0 to -15.
	 */
	public int scrollX=0;
	public int scrollY=0;
	public int softxpos=0;
	public int softypos=0;
	/**
	 * Vertical jump velocity in thousandths of a pixel per tick; negative means up.
	 */
	public int jumpspeed=0;
	public int playerjumps=0;
	public int lastlevelnr=-1;
	public int lastenemynr=-1;
	/**
	 * Set when a jump starts and cleared only when all keys are up, so holding UP jumps once.
	 */
	public int keyuppressed=0;
	public int playerfalling=0;
	public int XposOffset=0;
	/**
	 * Set while climbing; it suppresses falling and makes the first UP off a ladder not jump.
	 */
	public int aufleiter=0;
	/**
	 * Ticks left in the explosion animation; the sprite hides when it reaches 0.
	 */
	public int explowaiter=0;
	/**
	 * Hop of the released item: extraypos is its y in thousandths, and extrajumpspeed its
	 * velocity.
	 */
	public int extrajumps=0;
	public int extrajumpspeed=0;
	public int extraypos=0;
	public byte keys=0;
	/**
	 * Yin-yang pieces collected; the tenth turns into an extra life and resets the count to 0.
	 */
	public int diamant=0;
	/**
	 * Knock-back ticks and direction: 0 pushes right, 1 left, and 3 (from PlayerDead) pushes
	 * neither way.
	 */
	public int playerhit=0;
	public int playerhitdir=0;
	/**
	 * Health 0 to 100; at 0 or below a life is lost and it resets to 100.
	 */
	public int playerpower=100;
	/**
	 * Ticks of blinking during which enemies and hazards ignore the player.
	 */
	public int playerflashing=0;
	/**
	 * Death-animation countdown; it stops at 1 until the fade has fully closed.
	 */
	public int playerlostlive=0;
	public int hitrotate=0;
	public int hitrotatedelay=0;
	/**
	 * Checkpoint for respawning, saved whenever the player stands on solid ground.
	 */
	public int lastplayerxpos=0;
	public int lastplayerypos=0;
	public int lastscrollx=0;
	public int lastscrolly=0;
	/**
	 * 1 when the current explosion releases an item; it is read at explosion step 3.
	 */
	public int exploonly=0;
	/**
	 * Attack phase: 1 mid-swing, 2 swing finished. Value 2 blocks a new attack until all keys are
	 * released.
	 */
	public int firereleased=0;
	/**
	 * Slot of the plasma lift the player rides, or 0 when on none.
	 */
	public int playerONlift=0;
	public int extralife=0;
	/**
	 * Sword level; each hit removes (swordpower+1)*5 enemy health.
	 */
	public int swordpower=0;
	/**
	 * Ticks left of the power refill, which adds 2 health per paint.
	 */
	public int energyfound=0;
	/**
	 * Negative counts up while the level banner shows; positive counts down from 90 after the exit
	 * tile is reached.
	 */
	public int levelok=0;
	
	Sound sound = null;

	/**
	 * Nonzero freezes play; paint toggles it with the right soft key.
	 */
	public int pause=0;
		
	/**
	 * Builds sprites, graphics, level table, scores and tunes, and only then starts the timer, so
	 * DoAll never runs on a half-built object.
	 */
	public gamecanvas (main mymidlet)
	{

		midlet = mymidlet;
		
		// The sprite table must exist before InitGFX, which allocates its fixed sprites through
		// bornSprite.
		InitSpriteMaster();
		InitGFX();

		// Nine levels; rows 0 to 2 share one tileset and rows 3 to 7 another, while row 8 uses
		// that second tileset with a black sky.
		levelinfo = new int [9][3];
		levelinfo [0][0]=101;
		levelinfo [0][1]=1;
		levelinfo [0][2]=0x384952;
		levelinfo [1][0]=102;
		levelinfo [1][1]=2;
		levelinfo [1][2]=0x384952;
		levelinfo [2][0]=103;
		levelinfo [2][1]=1;
		levelinfo [2][2]=0x384952;
		levelinfo [3][0]=204;
		levelinfo [3][1]=2;
		levelinfo [3][2]=0x3C4D38;
		levelinfo [4][0]=205;
		levelinfo [4][1]=1;
		levelinfo [4][2]=0x3C4D38;
		levelinfo [5][0]=206;
		levelinfo [5][1]=2;
		levelinfo [5][2]=0x3C4D38;
		levelinfo [6][0]=207;
		levelinfo [6][1]=3;
		levelinfo [6][2]=0x3C4D38;
		levelinfo [7][0]=208;
		levelinfo [7][1]=3;
		levelinfo [7][2]=0x3C4D38;
		levelinfo [8][0]=209;
		levelinfo [8][1]=3;
		levelinfo [8][2]=0x000000;
		
		random = new Random();
		
		highscoreplayers = new String[6];
		highscorepoints = new int[6];
		playerNamechars =  new char[7];
		
		InitScores();

		// Hex tone data decoded by convertHexToBinary when played. Index 0 plays on the title, 1
		// on game over and the last level, 2 on hits, 3 on pickups and gates, and 4 on finishing a
		// level.
		tunes = new String[5];
		tunes[0]="024a3a400400a3144608370491611820dc124585204605205a06106e06205204e04584d84504504608"+
		"370491611820dc124585204605205a06106a06205a05204d85184504504e846883343142cc49"+
		"3a11a20cd0c50b3124e846883343142cc308491811820d412460836c49461141148000";

		tunes[1]="024a3a400400751c458558610690a22c49a6289b08b126986186106985584584d85586186"+
		"90a228498420c30d30e20d30c312458558618698a22849a4289b08b126986186186906184"+
		"584d85586986104d044000";

		tunes[2]="024a3a4004000b2082d449388000";
		
		tunes[3]="024a3a400400171c82342d4491a15a28b516468000";
		
		tunes[4]="024a3a40040021"+
		"1e45a560618a22c22c22c49b816813820dc1245800";
		
		
		animTimer = new Timer();
		// Timer.schedule with a period runs with fixed delay: each tick starts 25 ms after the
		// previous one was due, and slow ticks push later ones back.
		animTimer.schedule(new AnimationTask(this, mymidlet), 0,animperiod);
		
	}

	/**
	 * Only the most recent key is kept; the game action covers the arrows and fire, while soft
	 * keys are matched on the raw code.
	 */
	protected void keyPressed(int keyCode) {
		game_keypressed  = getGameAction(keyCode);
		keypressed=keyCode;
	}
	
	/**
	 * Any release clears both values, even if another key is still held.
	 */
	protected void keyReleased(int keyCode) {
		game_keypressed=0;
		keypressed=0;
	}
	
	/**
	 * Wraps each timer tick. The catch keeps an exception in DoAll from ending the task, since a
	 * TimerTask that throws cancels its Timer.
	 */
	static class AnimationTask extends TimerTask {
		private final gamecanvas game;
		  
		public AnimationTask(gamecanvas game, main mymidlet) {
			this.game = game;
		}
		 
		public void run() {
		       try {
		           this.game.DoAll();
		       } catch (Exception e) {
		    	   System.out.println ("E="+e);
		           e.printStackTrace();
		       }
		}
	}
	

	/**
	 * One game tick: the mode switch updates state and draws the map into the back buffer, then
	 * repaint with serviceRepaints blocks until paint has run.
	 */
	public void DoAll()
	{
		startTime = System.currentTimeMillis();


		switch (mode)
		{
		// Starts the splash from near white, fading down in steps of 25.
		case 0:
			waiter=1;
			mode=70;
			textmode=71;
			red=250;
			green=250;
			blue=250;
			
			break;
		

	// Ten ticks take 250 to 0; then the splash sprite appears on the dark buffer.
	case 70:
		
		if (red>0)
		{
			red-=25;	
			green-=25;
			blue-=25;
			tileimagebuffer.setColor(red,green,blue);
			tileimagebuffer.fillRect(0,0,screenX,screenY);
		}
		else
		{
			mode=71;
			textmode=71;
			setSpritePos(iecom,21,56);
			showSprite(iecom);
		}

		break;


	// Brightens the 85x16 area behind the splash back to 250 in ten steps, then frees the splash
	// image before the title is built.
	case 71:
		if (red<250)
		{
			red+=25;	
			green+=25;
			blue+=25;
			tileimagebuffer.setColor(red,green,blue);
			tileimagebuffer.fillRect(21,56,85,16);
			waiter=30;
		}
		else
		{			
			hideSprite(iecom);
			// Slot 0 is never loaded again, so this releases the splash image for good.
			bobgfx[0]=null;
			System.gc();
			mode=72;
			textmode=0;
		}
			
		
		break;

	// The left soft key (-6) starts level 0 through a closing fade; the right soft key (-7) opens
	// options.
	case 10:
		if (keypressed==-6)
		{
			faderdir=1;
			faderypos=0;
			mode=11;
			level=0;
		}

		if (keypressed==-7)
		{
			mode=800;
			textmode=800;
			
			hideSprite(logo);
		}

		// The logo enters from y=-60 at 2 pixels per tick and stops at 20 or 21.
		if (getSpriteYpos(logo)<20)
		{
			setSpritePos(logo,getSpriteXpos(logo),getSpriteYpos(logo)+2);
		}
		
		titelscroll();
		
		break;

	// Waits for the fade to close fully before freeing the logo and loading the level behind the
	// black bars. levelok=-40 then shows the area banner for 40 paints while the bars open.
	case 11:
		if (faderypos==68)
		{
			hideSprite(logo);
			
			bobgfx[1]=null;
			System.gc();

			faderdir=2;
			levelok=-40;
			mode=20;
			textmode=20;
			GetLevelInfo(level);
			DrawIcons(0);
		}
		break;
	
	// Any key leaves game over; a score above the sixth entry goes to name entry, otherwise the
	// title is rebuilt.
	case 13:

		if (keypressed!=0)
		{
			keypressed=0;
			game_keypressed=0;
			
			// Entry 5 is the lowest, because InsertScore and the seeded records keep the table in
			// descending order.
			if(highscorepoints[5]<score)
			{
				mode=803;
				textmode=803;
			}
			else
			{
				textmode=0;
				mode=72;
				faderypos=68;
			}
			
		}

		break;
			
	case 14:

		if (keypressed!=0)
		{
			// Cleared so the same key press doesn't also leave the game-over screen.
			keypressed=0;
			mode=13;
			textmode=13;
		}
		break;
			
	// Runs once the death fade has closed. With lives left it rebuilds the scene at the
	// checkpoint; otherwise it goes to game over.
	case 12:

		if (faderypos==68 && lives>0)
		{
			for(i=0;i<anzahlsprites;i++)
			{
				// Every enemy, types 200 to 299, goes back behind its closed door so the level
				// restarts from its spawn points.
				if (sprites[i][7]>=200 && sprites[i][7]<300)
				{
					ReborneEnemy(i);
				}					
			}
			playerXpos=lastplayerxpos;
			playerYpos=lastplayerypos;
			scrollX=lastscrollx;
			scrollY=lastscrolly;
			// Speed 0 leaves the camera where it was restored to and only recomputes the tile and
			// sub-tile offsets; DrawIcons(0) then redraws the whole map.
			Scroll(4,0);
			DrawIcons(0);
			tileimagebuffer.setClip(0, 0, screenX, screenY);
			tileimagebuffer.drawImage(offimage, softxpos, softypos,  Graphics.LEFT | Graphics.TOP);
			playerhit=0;
			playerlostlive=0;
			faderdir=2;
			mode=20;
			textmode=20;
		}
		else
		{
			mode=13;
			textmode=13;
			// A key still held from the last life must not leave the game-over screen at once.
			keypressed=0;
			if (musicopt=="YES")
			{
				PlaySound(1);
			}
			// Slots 0 to 4 hold the splash, logo, both player-door halves and the item, allocated
			// in InitGFX, and they survive; level objects start at 5.
			for(i=5;i<anzahlsprites;i++)
			{
				killSprite(i);
			}
			faderdir=2;
		}
		break;

	// Builds the title backdrop: a fresh game state, tileset 1 and map 1 loaded for the pan, and
	// the logo image reloaded because fading into a level frees it.
	case 72:

		resetdata();
		hideSprite(logo);
		bobgfx[1]=null;
		System.gc();
		LoadIcons("icons1.png");
		LoadLevel("level1.NOK");
		MakeSprites();
		DrawIcons(0);
	    try{
	    	bobgfx[1]=Image.createImage("/logo.png");
	    } catch (Exception ex) {}
		mode=10;
		textmode=10;
		setSpritePos(logo,14,-60);
		showSprite(logo);
		waiter=10;
		titelwaiter=200;
		if (musicopt=="YES")
		{
			PlaySound(0);
		}
		break;

	// Play tick: effects, hazards, input, physics, map blit, then enemies. The order matters
	// because enemies draw health bars over the blitted map.
	case 20:

		// While the star key is held or the game is paused, all play updates are skipped; paint
		// draws the overlay.
		if (keypressed==KEY_STAR || pause!=0)
		{
			//inventory
		}
		else
		{

		// The trigger sets frame 3 and explowaiter 5, so later ticks show frames 4, 5, 4 and 3,
		// then hide the sprite when the count reaches 0.
		if (explowaiter>0)
		{
			explowaiter--;
			if (explowaiter==5)
			{
				setSpriteAnim(explo,3);
			}
			if (explowaiter==4)
			{
				setSpriteAnim(explo,4);
			}
			if (explowaiter==3)
			{
				setSpriteAnim(explo,5);
				if (exploonly==1)
				{
					// The item starts 5 pixels above the explosion at -4000; ExtraJump then pulls
					// it back down.
					extrajumps=1;
					extrajumpspeed=-4000;
					extraypos=(getSpriteYpos(explo)-5)*1000;
					setSpritePos(extra,getSpriteXpos(explo)-5,extraypos/1000);
					showSprite(extra);
				}
				
			}
			if (explowaiter==2)
			{
				setSpriteAnim(explo,4);
			}
			if (explowaiter==1)
			{
				setSpriteAnim(explo,3);
			}
		}
		else
		{
			hideSprite(explo);
		}
		
		// Alternates visible and hidden each tick; getHide returns 0 for a hidden sprite.
		if (playerflashing>0 && playerlostlive==0)
		{
			playerflashing--;
			if (getHide(player)==0)
			{
				showSprite(player);
			}
			else
			{
				hideSprite(player);
			}

		}

		// Death animation: the sprite turns a quarter every three ticks (angles 0 to 270, matching
		// the DirectGraphics rotation values) and drifts 4 pixels a tick in the hit direction.
		if (playerlostlive>1)
		{
			playerlostlive--;
			setSpriteAnim(player,6);
			showSprite(player);

				if (hitrotatedelay>0)
				{
					hitrotatedelay--;
				}
				else
				{
					hitrotatedelay=2;
					if (hitrotate==3)
					{
						hitrotate=0;
					}
					else
					{
						hitrotate++;
					}
				}
				
				setSpriteManipulation(player,90*hitrotate);
				
				if (playerhitdir==0)
				{
					Scroll(6,4000);
					playerXpos+=4000;
				}
				if (playerhitdir==1)
				{
					Scroll(4,4000);
					playerXpos-=4000;
				}
				// Vertical drift grows as the counter falls. From PlayerDead's 50, the count 49
				// gives -450 (still rising), and from 19 down it sinks faster, reaching 1950 at
				// count 1.
				playerYpos+=500+(30-playerlostlive)*50;
				
				// Nine ticks before the counter stops at 1, the fade starts; it needs 17 paints to
				// close, and the counter waits at 1 until then.
				if (playerlostlive==10)
				{
					faderdir=1;
					faderypos=0;
				}
		}
		
		if (faderypos==68 && playerlostlive==1)
		{
			mode=12;
			setSpriteManipulation(player,0);
		}

		// Probes the column in front of the player at mid height: x+18 facing right, x+0 facing
		// left.
		if (GetIcon(playerXpos/1000+18-playerdir*18,playerYpos/1000+10)==MASK_GATE)
		{
			if (keys>0)
				openGate (playerXpos/1000+18-playerdir*18,playerYpos/1000+10);
			else
				gateblocks=20;
		}
		// Mask 107 at the player's centre is the exit. levelok=90 starts the completion sequence
		// in paint, and the levelok==0 test stops it from restarting.
		if (GetIcon(playerXpos/1000+10,playerYpos/1000+10)==107 && playerlostlive==0 && levelok==0)
		{
			levelok=90;
			faderypos=0;
			faderdir=1;
		}
		
		if (GetIcon(playerXpos/1000+10,playerYpos/1000+10)==MASK_DEAD && playerlostlive==0)
		{		
			PlayerDead();
		}

		ExtraJump();
		
		if (playerlostlive==0)
		{
			// Each side move is blocked when the mask in that probe column is wall, walkway or
			// gate.
			if (game_keypressed==RIGHT)
			{
				if (GetIcon(playerXpos/1000+18,playerYpos/1000+10)!=MASK_WALL && GetIcon(playerXpos/1000+18,playerYpos/1000+10)!=MASK_WALKWAY && GetIcon(playerXpos/1000+18,playerYpos/1000+10)!=MASK_GATE) 
				{
					MovePlayer(6);
				}
			}
			if (game_keypressed==LEFT)
			{
				if (GetIcon(playerXpos/1000,playerYpos/1000+10)!=MASK_WALL && GetIcon(playerXpos/1000,playerYpos/1000+10)!=MASK_WALKWAY && GetIcon(playerXpos/1000,playerYpos/1000+10)!=MASK_GATE) 
				{
					MovePlayer(4);
				}
			}
			
			// Both probes, 10 pixels apart, must be ladder, so climbing starts only when the
			// player is lined up with it.
			if (game_keypressed==UP &&
				GetIcon(playerXpos/1000+4,playerYpos/1000+getSpriteHeight(player)/2+8)==MASK_LADDER &&
				GetIcon(playerXpos/1000+14,playerYpos/1000+getSpriteHeight(player)/2+8)==MASK_LADDER)
			{
				aufleiter=1;
				MovePlayer(22);
			}
			else
			{
				// A jump needs a fresh UP and no jump in progress; the first UP after leaving a
				// ladder only clears aufleiter.
				if (game_keypressed==UP && playerjumps!=1 && keyuppressed==0)
				{
					if (aufleiter==0)
					{
						keyuppressed=1;
						MovePlayer(2);
					}
					else
					{
						aufleiter=0;
					}
				}
				else
				{
					aufleiter=0;
				}
			}
			
			// A ladder under both feet probes means climb down; anything else ducks (frame 13),
			// which plasma and enemy strikes ignore.
			if (game_keypressed==DOWN)
			{
				if (GetIcon(playerXpos/1000+4,playerYpos/1000+getSpriteHeight(player))==MASK_LADDER &&
						GetIcon(playerXpos/1000+14,playerYpos/1000+getSpriteHeight(player))==MASK_LADDER)
				{
					aufleiter=1;
					MovePlayer(8);
				}
				else
				{
					MovePlayer(88);
				}
			}
			
			// Only on the ground, and not after a finished swing until the keys are released
			// (firereleased 2).
			if (game_keypressed==FIRE)
			{
				if (playerjumps==0 && firereleased!=2)
				{
					MovePlayer(5);
				}
			}

			// Overlap test with 15 pixels trimmed from each side of the player box, so the item is
			// taken only when close.
			if (checkkollision(player,extra,15,15)==1)
			{
				GetExtra();
			}
		}
		JumpPlayer();
		FallPlayer();
		
		// Idle with all keys up: stand, face the stored direction and clear the jump and attack
		// latches.
		if (game_keypressed==0 && keypressed==0 && playerjumps==0 && playerfalling==0 && playerlostlive==0)
		{
			keyuppressed=0;
			firereleased=0;
			setSpriteAnim(player,6);
			if (playerdir==0)
			{
				setSpriteManipulation(player,0);
			}
			if (playerdir==1)
			{
				setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
			}
		}
		
		XposOffset=0;
		
		// Attack frames 8 and 9 are wider than the standing frame and anchored top-left (anchor 20
		// is TOP|LEFT), so when mirrored they shift 13 pixels left to keep the body in place.
		if ((getSpriteAnim(player)==8 && getSpriteManipulation(player)!=0) || (getSpriteAnim(player)==9 && getSpriteManipulation(player)!=0))
		{
			XposOffset=-13;
		}

			setSpritePos(player,playerXpos/1000+XposOffset,playerYpos/1000);

		// The player appears once the entry door's type has fallen below 110, that is, after it
		// has opened for ten ticks.
		if (sprites[door1][7]<110 && playerflashing==0)
		{
			showSprite(player);
		}

		
		XposOffset=0;
		
		// Knock-back moves 4 pixels a tick for playerhit ticks, unless a wall or gate is in the
		// way.
		if (playerhit > 0 && playerlostlive==0 )
		{
			playerhit--;
			if (playerhitdir==0 && GetIcon(playerXpos/1000+18,playerYpos/1000+10)!=MASK_WALL && GetIcon(playerXpos/1000+18,playerYpos/1000+10)!=MASK_GATE)
			{
				Scroll(6,4000);
				playerXpos+=4000;
			}

			if (playerhitdir==1 && GetIcon(playerXpos/1000,playerYpos/1000+10)!=MASK_WALL && GetIcon(playerXpos/1000,playerYpos/1000+10)!=MASK_GATE)
			{
				Scroll(4,4000);
				playerXpos-=4000;
			}
				
		}
		
		// The map blit overwrites the previous frame here; sprites are drawn over it later in
		// paint.
		tileimagebuffer.setClip(0, 0, screenX, screenY);
		tileimagebuffer.drawImage(offimage, softxpos, softypos,  Graphics.LEFT | Graphics.TOP);
		
		MoveEnemies();
		
		}
		break;
		
	case 800:
		// Cursor wraps: DOWN on 6 gives 1, UP on 1 gives 6.
		if (game_keypressed==DOWN)
		{
			if (optioncur==6)
				optioncur=1;
			else
				optioncur++;
		}
		
		if (game_keypressed==UP)
		{
			if (optioncur==1)
				optioncur=6;
			else
				optioncur--;
		}

		// The left soft key or fire activates the selected row.
		if (keypressed==-6 || game_keypressed==FIRE)
		{
			if (optioncur==1)
			{
				// The == string tests hold because these option fields are only ever assigned
				// string literals, which Java interns.
				if (soundopt=="YES")
				{
					soundopt="NO";
				}
				else 
				{
					soundopt="YES";
				}
			}	
			if (optioncur==2)
			{
				if (musicopt=="YES")
				{
					musicopt="NO";
					StopSound();
				}
				else 
				{
					musicopt="YES";
					PlaySound(0);
				}
			}
			if (optioncur==3)
			{
				if (levelopt=="EASY")
				{
					levelopt="NORMAL";
					difficulty=2;
				}
				else if (levelopt=="NORMAL")					
				{
					levelopt="HARD";
					difficulty=3;
				}
				else
				{
					levelopt="EASY";
					difficulty=1;
				}
			}
			
			if (optioncur==4)
			{
				textmode=802;
				mode=801;								
			}

			if (optioncur==5)
			{
				textmode=0;
				mode=900;
			}
			
			// The logo is restored only if the title cycle is in the range where paint would show
			// it.
			if (optioncur==6)
			{
				if (titelwaiter>100 && titelwaiter<290)
				{
					showSprite(logo);
				}
				
				textmode=10;
				mode=10;
				keypressed=0;
				game_keypressed=0;
			}

			
			game_keypressed=0;
			keypressed=0;
		}

		// A key stays down for several ticks; the cursor takes one step per press.
		game_keypressed=0;
		titelscroll();
		
		break;

	// Name entry works on a char copy, so one character can change and the string is rebuilt at
	// the end of the tick.
	case 803:
		playerNamechars[0]=playerName.charAt(0);
		playerNamechars[1]=playerName.charAt(1);
		playerNamechars[2]=playerName.charAt(2);
		playerNamechars[3]=playerName.charAt(3);
		playerNamechars[4]=playerName.charAt(4);
		playerNamechars[5]=playerName.charAt(5);
		playerNamechars[6]=playerName.charAt(6);
		int buchstabe = playerNamechars[arrow_x];
			
		if (game_keypressed==LEFT)
		{
			if (arrow_x!=0)
			{
				arrow_x--;
			}
		}

		if (game_keypressed==RIGHT)
		{
			if (arrow_x!=6)
			{
				arrow_x++;
			}
		}

		// DOWN steps 0 to 9, then A to Z, then wraps to 0. For example, '9' (57) becomes 64 and
		// then 'A', and 'Z' becomes '0'.
		if (game_keypressed==DOWN)
		{
			if (buchstabe==57)
			{
				buchstabe=64;
			}
			
			if (buchstabe<90)
			{
				buchstabe++;
			}
		    else 
		    {
		    	buchstabe=48;
		    }
		    playerNamechars[arrow_x]=(char)buchstabe;
		}

		// UP runs the same cycle backwards: 'A' becomes 58 and then '9', and '0' or any character
		// below it wraps to 'Z'.
		if (game_keypressed==UP)
		{
			if (buchstabe==65)
			{
				buchstabe=58;
			}
			
			if (buchstabe>48)
			{
				buchstabe--;
			}
		    else 
		    {
		    	buchstabe=90;
		    }
		    playerNamechars[arrow_x]=(char)buchstabe;
		}
		
		// Saving inserts and writes the table, reloads it, and rebuilds the title with the fader
		// left at 68.
		if (keypressed==-6)
		{
			InsertScore();
			hy=0;
			GetHighScore();
			textmode=0;
			mode=72;
			faderypos=68;
			keypressed=0;
			game_keypressed=0;
			red=255;
		}
		// A key stays down for several ticks; each press changes the name once.
		game_keypressed=0;
		playerName = ""+playerNamechars[0]+playerNamechars[1]+playerNamechars[2]+playerNamechars[3]+playerNamechars[4]+playerNamechars[5]+playerNamechars[6];
		
		break;
		
	// Credits: any key returns to options.
	case 801:
		
		if (keypressed!=0)
		{
			textmode=800;
			mode=800;
			game_keypressed=0;
			keypressed=0;
		}

		titelscroll();
		
		break;

	// Exit is left to the midlet; the timer keeps calling DoAll, which stays in this case.
	case 900:
		midlet.exitRequested();
		break;

	}
	
	
	
	// serviceRepaints waits for paint, so each tick's state is drawn before the next tick changes
	// it.
	repaint();
	serviceRepaints();
	}
	
	/**
	 * Draws on top of what DoAll left in the back buffer, then copies it to the display. The pause
	 * and inventory overlays go straight to g, so they never stay in the back buffer.
	 */
	public void paint (Graphics g)
	{

	drawSprites(DGtileimagebuffer);

	switch(textmode)
	{
	
	// The START label shows while waiter is between 10 and 6 and is hidden from 5 to 0, after
	// which the count restarts at 10.
	case 10:
				
		DrawText(tileimagebuffer,"c NORTHSOFT 2003",screenX/2,100,3);
		

		if (waiter>5)
		{
			waiter--;
			DrawText(tileimagebuffer,"START",3,117,0);
		}
		else
		{
			if(waiter>0)
			{
				waiter--;
			}
			else
			{
				waiter=10;
			}
		}
		DrawText(tileimagebuffer,"OPTIONS",69,117,0);


		// With the fade open and the cycle below 100, the top-player table replaces the logo; when
		// the count hits 0 it restarts at 300.
		if (titelwaiter>0 && titelwaiter<100 && faderypos==0)
		{
			titelwaiter--;
			DrawText(tileimagebuffer,"TOP PLAYERS",screenX/2,10,3);
			
			for(int hsx=0;hsx<6;hsx++)
			{
				// Rows at y=30 to 80 in steps of 10, names left-aligned and points right-aligned
				// ending at x=115.
				DrawText(tileimagebuffer," "+(hsx+1)+" "+highscoreplayers[hsx],0,30+hsx*10,0);
				DrawText(tileimagebuffer,""+highscorepoints[hsx],115,30+hsx*10,1);
				
				if (titelwaiter==0)
				{
					titelwaiter=300;
				}
			}
		}
		else
		{
			titelwaiter--;
		}

		if (titelwaiter<110)
		{
			hideSprite(logo);
		}
		else if(titelwaiter<290)
		{
			showSprite(logo);
		}

		break;
		

	case 13:
		tileimagebuffer.setColor (160,0,0);
		tileimagebuffer.fillRect(0,0,screenX, screenY);
		
		// Level 9 is set only after the last level is finished, so the same screen then
		// congratulates instead.
		if (level!=9)
		{
			DrawText(tileimagebuffer,"GAME OVER",64,40,3);
		}
		else
		{
			DrawText(tileimagebuffer,"CONGRATULATIONS",64,40,3);
		}
		
		if (score>0)
		{
			DrawText(tileimagebuffer,"YOUR SCORE",64,60,3);
			DrawText(tileimagebuffer,""+score,64,70,3);
		}
		
		if (highscorepoints[5]<score)
		{
			DrawText(tileimagebuffer,"NEW TOP SCORE",64,80,3);	
		}		
		

		
		DrawText(tileimagebuffer,"HIT ANY KEY",64,100,3);
		
		break;

	case 14:
		
		// An unsigned shift makes nextInt non-negative, so each channel is 0 to 254 and the colour
		// changes every paint.
		tileimagebuffer.setColor ((random.nextInt() >>> 1) %255,(random.nextInt() >>> 1) %255,(random.nextInt() >>> 1) %255);
		tileimagebuffer.fillRect(0,0,screenX, screenY);
		
		DrawText(tileimagebuffer,"CONGRATULATIONS",64,15,3);
		DrawText(tileimagebuffer,"YOU HAVE FOUND",64,30,3);
		DrawText(tileimagebuffer,"AND SAVED THE",64,40,3);
		DrawText(tileimagebuffer,"PRINCESS OUT OF",64,50,3);
		DrawText(tileimagebuffer,"THE DARK TEMPLE",64,60,3);
		DrawText(tileimagebuffer,"OF YANYOSO",64,70,3);
		DrawText(tileimagebuffer,"THE GAME IS OVER",64,80,3);
		DrawText(tileimagebuffer,"BUT NINJAKID",64,90,3);
		DrawText(tileimagebuffer,"SOON COME BACK",64,100,3);
		DrawText(tileimagebuffer,"IN A NEW MISSION",64,110,3);
		

		break;
		
	case 20:

		// HUD: score top left, lives top right.
		DrawText(tileimagebuffer,""+score,3,3,0);
		DrawText(tileimagebuffer,"L"+lives,105,3,0);
		
		if (gateblocks>0 && gateblocks<100 && levelok==0)
		{
			gateblocks--;
			DrawText(tileimagebuffer,"CLOSED GATE",screenX/2,30,3);
			DrawText(tileimagebuffer,"FIND A KEY",screenX/2,40,3);
		}

		if (gateblocks>100)
		{
			gateblocks--;
			DrawText(tileimagebuffer,"YOU OPEN A GATE",screenX/2,30,3);
		}
		
		if (keys>0)
		{
			tileimagebuffer.drawImage(bobgfx[15],2,113,Graphics.LEFT | Graphics.TOP);
			DrawText(tileimagebuffer,""+keys,15,116,0);
		}

		// Shows for 30 paints after the tenth yin-yang, while the count is still at 0.
		if (diamant==0 && extralife>0)
		{
			extralife--;			
			DrawText(tileimagebuffer,"EXTRA LIFE",screenX/2,30,3);
		}
		
		if (diamant>0)
		{
			tileimagebuffer.drawImage(bobgfx[18],30,111,Graphics.LEFT | Graphics.TOP);
			DrawText(tileimagebuffer,""+diamant,50,116,0);
		}

		// Energy refill: +2 health a paint for 50 paints, capped at 100, with the text shown for
		// the first 10.
		if (energyfound>0)
		{
			if (energyfound>40)
			{
				DrawText(tileimagebuffer,"POWER UP",screenX/2,30,3);
			}
			energyfound--;
			playerpower+=2;
			
			if(playerpower>=100)
			{
				playerpower=100;
			}
			// Health bar, right-aligned to x=123 and playerpower/2 long; 100 spans x=74 to 123
			// over a 52-pixel black box.
			tileimagebuffer.setColor (0,0,0);
			tileimagebuffer.fillRect(73, 14, 52,4);

			tileimagebuffer.setColor (0,143,231);
			tileimagebuffer.drawLine(124-playerpower/2,15,123,15);
			tileimagebuffer.drawLine(124-playerpower/2,16,123,16);
		}
		
		
		// Area banner while levelok counts up from -40: levels 0 to 2, 3 to 5 and 6 to 9 get
		// different area names.
		if (levelok<0)
		{
			levelok++;
			
			if(level<3)
			{
				DrawText(tileimagebuffer,"THE VILLAGE",screenX/2,50,3);
				DrawText(tileimagebuffer,"LEVEL "+(level+1),screenX/2,60,3);
			}
			if(level>=3 && level<6)
			{
				DrawText(tileimagebuffer,"THE FOREST",screenX/2,50,3);
				DrawText(tileimagebuffer,"LEVEL "+(level+1),screenX/2,60,3);
			}
			if(level>=6 && level<10)
			{
				DrawText(tileimagebuffer,"THE TEMPLE",screenX/2,50,3);
				DrawText(tileimagebuffer,"LEVEL "+(level+1),screenX/2,60,3);
			}
		}
		break;

	case 800:

		tileimagebuffer.setColor ((random.nextInt() >>> 1) %255,(random.nextInt() >>> 1) %255,(random.nextInt() >>> 1) %255);
		tileimagebuffer.fillRect(3,19+optioncur*10,122,10);
		DrawText(tileimagebuffer,"GAME OPTIONS",64,10,3);
		DrawText(tileimagebuffer,"PLAY SOUNDS "+soundopt,64,30,3);
		DrawText(tileimagebuffer,"PLAY MUSIC "+musicopt,64,40,3);
		DrawText(tileimagebuffer,"LEVEL "+levelopt,64,50,3);
		DrawText(tileimagebuffer,"CREDITS",64,60,3);
		DrawText(tileimagebuffer,"QUIT GAME",64,70,3);
		DrawText(tileimagebuffer,"BACK",64,80,3);
				
		break;

	case 802:

		DrawText(tileimagebuffer,"CREDITS",64,10,3);
		DrawText(tileimagebuffer,"CODE BY BRUNO",64,30,3);
		DrawText(tileimagebuffer,"MUSIC BY TEMPO",64,40,3);
		DrawText(tileimagebuffer,"GFX BY BRUNO",64,50,3);
		DrawText(tileimagebuffer,"TITEL BY PIXEL",64,60,3);
		DrawText(tileimagebuffer,"c NORTHSOFT 2003",64,85,3);
		DrawText(tileimagebuffer,"HIT ANY KEY",64,100,3);

		break;
		
	case 803:

		tileimagebuffer.setColor (160,0,0);
		tileimagebuffer.fillRect(0,0,screenX, screenY);
		DrawText(tileimagebuffer,"NEW HIGHSCORE",64,10,3);
		DrawText(tileimagebuffer,"YOUR SCORE IS",64,30,3);
		DrawText(tileimagebuffer,""+score,64,40,3);
		DrawText(tileimagebuffer,"ENTER YOUR NAME",64,60,3);
		DrawText(tileimagebuffer,"SAVE SCORE",3,119,0);

		tileimagebuffer.setColor (255,255,255);
		tileimagebuffer.drawRect(39+arrow_x*8,79,9,9);
		
		DrawText(tileimagebuffer,""+playerName.charAt(0),40,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(1),48,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(2),56,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(3),64,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(4),72,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(5),80,80,0);
		DrawText(tileimagebuffer,""+playerName.charAt(6),88,80,0);
		break;

	}



	// Each paint grows the top and bottom bars by 4, so 17 paints reach 68, where the two bars
	// meet and overlap in the middle.
	if (faderdir==1)
	{
		if (faderypos<68)
		{
			faderypos+=4;
			fading=1;
		}
		else
		{
			fading=0;
		}

		tileimagebuffer.setColor (0,0,0);
		tileimagebuffer.fillRect(0, 0, 128,faderypos);
		tileimagebuffer.fillRect(0, 128-faderypos, 128,128);
	}
	
	// Opening runs the same bars in reverse down to 0.
	if (faderdir==2)
	{
		
		if (faderypos>0)
		{
			faderypos-=4;
			fading=1;
		}
		else
		{
			fading=0;
		}

		tileimagebuffer.setColor (0,0,0);
		tileimagebuffer.fillRect(0, 0, 128,faderypos);
		tileimagebuffer.fillRect(0, 128-faderypos, 128,128);
	}
	
	
	// The sequence runs while levelok counts down from 90. The tune plays at 90 (tune 1 for the
	// last level), the text shows until the bars close, and then the next level or the final
	// screen follows.
	if (levelok>0)
	{
		if (levelok==90)
		{
			if (musicopt=="YES" && level<8)
			{
				PlaySound(4);
			}
			else if (musicopt=="YES")
			{
				PlaySound(1);
			}
		}
		levelok--;
		if (faderypos<68)
		{
			DrawText(tileimagebuffer,"LEVEL COMPLETED",screenX/2,50,3);
			DrawText(tileimagebuffer,"SCORE "+score,screenX/2,60,3);
		}

		if (faderypos==68)
		{
			// Levels 0 to 8 exist. Mode 11 sees faderypos at 68 and loads the next level at once.
			if (level<8)
			{
				mode=11;
				textmode=0;
				level++;
				
			}
			else
			{
				mode=14;
				textmode=14;
				level=9;
				faderdir=2;
				levelok=0;
				// A key still held from the last level must not leave the final screen at once.
				keypressed=0;
			}
		}
	}
	
	// Final copy of the composed frame to the display.
	g.setClip(0,0, screenX, screenY);
	g.drawImage(tileimage, 0, 0, Graphics.LEFT | Graphics.TOP);
	
	// These two checks toggle pause: each one clears keypressed, so the second does not undo the
	// first in the same paint.
	if (keypressed==-7 && mode==20 && pause!=0)
	{
		pause=0;
		keypressed=0;
	}
	
	if (keypressed==-7 && mode==20)
	{
		pause=1;
		keypressed=0;
	}

	if (pause==1)
	{
		DrawText(g,"PAUSE",screenX/2,50,3);
		DrawText(g,"RESUME",77,117,0);
	}

	// Inventory overlay while the star key is held during play; SWORD shows the damage per hit,
	// (swordpower+1)*5.
	if (keypressed==KEY_STAR && mode==20 && pause==0)
	{
		
		g.setColor(0xAA,0x00,0x00);
		g.fillRoundRect(10,10, screenX-20, screenY-20, 10, 10);
		g.setColor(0xFF,0xD8,0x00);
		g.drawRoundRect(12,12, screenX-25, screenY-25, 5, 5);
		
		
		DrawText(g,"INVENTORY",screenX/2,20,3);
		
		DrawText(g,"KEYS",25,40,0);
		DrawText(g,""+keys,screenX-32,40,1);
		
		DrawText(g,"LIVES",25,50,0);
		DrawText(g,""+lives,screenX-32,50,1);

		DrawText(g,"YINYANG",25,60,0);
		DrawText(g,""+diamant,screenX-32,60,1);

		DrawText(g,"POWER",25,70,0);
		DrawText(g,""+playerpower,screenX-32,70,1);
		
		DrawText(g,"SWORD",25,80,0);
		DrawText(g,""+((swordpower+1)*5),screenX-32,80,1);
		
		DrawText(g,"LEVEL",25,90,0);
		DrawText(g,""+(level+1),screenX-32,90,1);
	}
		
	
	}
	
	/**
	 * Loads images, creates both buffers once, and allocates the five fixed sprites. On a fresh
	 * table they take slots 0 to 4 in this order, which the kill loops starting at 5 rely on.
	 */
	public void InitGFX()
	{
		LoadGFX();
		LoadFont("font.png");
		
		if(tileimagebuffer==null)
		{
			tileimage=Image.createImage(screenX, screenY);
			tileimagebuffer = tileimage.getGraphics();
			DGtileimagebuffer = DirectUtils.getDirectGraphics (tileimagebuffer);
			tileimagebuffer.setClip(0, 0, screenX, screenY);
		}
		
		if(offscreenbuffer==null)
		{
			offimage=Image.createImage(screenX+16, screenY+16);
			offscreenbuffer = offimage.getGraphics();
			DGoffscreenbuffer = DirectUtils.getDirectGraphics (offscreenbuffer);
			offscreenbuffer.setClip(0, 0, screenX+16, screenY+16);
		}

		// Splash and logo use screen coordinates (directpos 1); both door halves use image 14,
		// which MakeSprites builds per map.
		iecom=bornSprite(0,0,0,20,0,1,0,0,0);
		logo=bornSprite(1,0,0,20,0,1,0,0,0);
		
		door1=bornSprite(14,0,0,20,0,0,0,0,0);
		door2=bornSprite(14,0,0,20,0,0,0,0,0);

		extra=bornSprite(15,0,0,3,0,0,0,0,0);
	}
	
	/**
	 * All loads share one try, so a missing file leaves it and every later slot null.
	 */
	public void LoadGFX()
	{
		
		bobgfx = new Image [31];

		try
		{
			bobgfx[0]=Image.createImage("/iecom.png");
			bobgfx[3]=Image.createImage("/explo1.png");
			bobgfx[4]=Image.createImage("/explo2.png");
			bobgfx[5]=Image.createImage("/explo3.png");

			bobgfx[6]=Image.createImage("/standR.png");
			bobgfx[7]=Image.createImage("/jumpR.png");
			bobgfx[8]=Image.createImage("/attackR1.png");
			bobgfx[9]=Image.createImage("/attackR2.png");
			bobgfx[10]=Image.createImage("/runR1.png");
			bobgfx[11]=Image.createImage("/runR2.png");
			bobgfx[12]=Image.createImage("/up1.png");
			bobgfx[13]=Image.createImage("/duckenR.png");
		
//door 		14

			bobgfx[15]=Image.createImage("/key.png");
			bobgfx[16]=Image.createImage("/energy.png");
			bobgfx[17]=Image.createImage("/coin.png");
			bobgfx[18]=Image.createImage("/yinyang.png");

			bobgfx[19]=Image.createImage("/fire1.png");
			bobgfx[20]=Image.createImage("/fire2.png");
			bobgfx[21]=Image.createImage("/fire3.png");
			bobgfx[22]=Image.createImage("/burner.png");
			bobgfx[24]=Image.createImage("/bat1.png");
			bobgfx[25]=Image.createImage("/bat2.png");
		}
		catch (IOException e){ System.err.println("ERROR: GFX LOADING "+e); }

	}
	
	/**
	 * Opens or creates the score store. On the first run it seeds six records, in descending
	 * order, through AddHighScore, which reads the playerName and score fields.
	 */
	public void InitScores()
	{
	    try
		{
	        HighScore = RecordStore.openRecordStore("Scores", true);

			if (HighScore.getNumRecords()==0)
			{
				playerName="NINJA";		score = 5000;	AddHighScore();
				playerName="MOMO";		score = 4000;	AddHighScore();
				playerName="BRUNO";		score = 3000;	AddHighScore();
				playerName="TEMPO";		score = 2000;	AddHighScore();
				playerName="PIXEL";		score = 1000;	AddHighScore();
				playerName="KID";		score = 500;	AddHighScore();
				
				// Records added to a fresh store get IDs 1 to 6, the IDs GetHighScore and
				// InsertScore use.
				score = 0;				playerName = "       ";	GetHighScore();
			}
			else
			{
				GetHighScore();
			}
			
		}
		catch (Exception e)
		{ }
		// Runs on every path, including after an exception, so a game always starts with score 0
		// and a seven-character name.
		score = 0;	playerName=".......";
	}

	/**
	 * Inserts at the first entry the score beats and shifts the rest down. For example, 2500 into
	 * 5000, 4000, 3000, 2000, 1000, 500 goes to index 3, and 500 drops off.
	 */
	public void InsertScore()
	{

		for (int isx=0; isx<6;isx++)
		{        
	        if (score>highscorepoints[isx]) 
	        {
	        	for(int isx2=5;isx2>isx;isx2--)
	        	{
					highscorepoints[isx2] = highscorepoints[isx2-1];
					highscoreplayers[isx2] = highscoreplayers[isx2-1];
	        	}
			highscorepoints[isx] = score;
			highscoreplayers[isx] = playerName;
				// Clearing score stops later iterations from inserting the same score again.
				score=0;
	        }
		} 
		    
	    // Rewrites all six records (IDs 1 to 6), each a UTF name followed by an int. A record that
	    // fails to write is skipped silently.
	    for (int isx = 1; isx < 7; isx++)
		{
	    	try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(baos);
				os.writeUTF(highscoreplayers[isx-1]);
				os.writeInt(highscorepoints[isx-1] );
				os.close();
			        
				byte[] data = baos.toByteArray();
				HighScore.setRecord(isx, data,0,data.length);
				baos.close();
			}
			catch (Exception e)
			{ }
		}
	    
	}
	
	/**
	 * Reads records 1 to 6 into the arrays; a record that fails to read leaves that entry as it
	 * was.
	 */
	public void GetHighScore()
	{
		for (int hsi = 1; hsi < 7; hsi++)
		{
			try
			{
				byte[] data = HighScore.getRecord(hsi);
				DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
				highscoreplayers[hsi -1] = is.readUTF();
				highscorepoints[hsi -1] = is.readInt();
				is.close();
			}
			
			catch (Exception e)
			{	}
		}	
	}
	
	/**
	 * Appends one record from the current playerName and score fields.
	 */
	public void AddHighScore() {
		
	    	try{
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        DataOutputStream os = new DataOutputStream(baos);
	        
	        os.writeUTF(playerName);
	        os.writeInt(score);
        
	        os.close();

	        byte[] data = baos.toByteArray ();
	        HighScore.addRecord(data, 0,data.length);
	        baos.close();
	    		}
	    	catch (Exception e)
	    		{	}
	    
	}
		
	public void InitSpriteMaster()
	{
		sprites = new int [anzahlsprites][10];	
		for (i=0;i<anzahlsprites;i++)
		{
			sprites[i][0]=-1;	// Sprite_action
		}	
	}
	
	/**
	 * Claims the first free slot, fills every column and returns its index, or -1 when all 60 are
	 * in use. The new sprite starts hidden.
	 */
	public int bornSprite(int animnr, int xpos, int ypos, int anchor, int manipulation, int directpos, int spritetype, int dat1 , int dat2 )
	{
		int SpriteNr=-1;
		
		// spritecount ends as the number of slots scanned, including the one claimed. The loop
		// uses the shared field i, so no caller may be iterating with i at the same time.
		spritecount=0;
		for (i=0;i<anzahlsprites;i++)
		{
			if (sprites[i][0]==-1)
			{
				sprites[i][0]=0;		// Sprite_action
				sprites[i][1]=animnr;		// Sprite_Image Nr.
				sprites[i][2]=xpos;		// Sprite_X_Pos
				sprites[i][3]=ypos;		// Sprite_Y_Pos 
				sprites[i][4]=anchor;		//Sprite_Anchor
				sprites[i][5]=manipulation;	// Sprite Manipulation
				sprites[i][6]=directpos;	// Sprite Directpos
				sprites[i][7]=spritetype;	// Spritetype
				sprites[i][8]=dat1;		// Sprite data 1
				sprites[i][9]=dat2;		// Sprite data 2
				
				
				SpriteNr=i;
				i=anzahlsprites;
			}
			spritecount++;
		}
		return SpriteNr;
	}
	
	/**
	 * Updates every shown or -99 sprite by its type range in column 7. Centre-anchored sprites are
	 * moved to their top-left corner around each checkkollision call and moved back afterwards.
	 */
	public void MoveEnemies()
	{
		for (int ee=0; ee<anzahlsprites; ee++)
		{
			if (sprites[ee][0]==1 ||  sprites[ee][0]==-99)		
			{
			
			// Types 500 to 502: 500 waits, 501 drops 4 pixels a tick until mask 104 is 8 pixels
			// above its centre, and 502 climbs back 1 pixel a tick until mask 103 is 8 pixels
			// below, returning to 500.
			if (sprites[ee][7]>=500 && sprites[ee][7]<510) // Drops when the player is below
			{
				// The trigger needs the player's x+8 within 8 pixels of the sprite centre and the
				// player below it by less than data8+16, where data8 is the fall distance stored
				// by GetLevelInfo.
				if ((getSpriteXpos(player)+8)>=getSpriteXpos(ee)-8 && (getSpriteXpos(player)+8)<=getSpriteXpos(ee)+8 && getSpriteYpos(player)>getSpriteYpos(ee) && getSpriteYpos(player)<getSpriteYpos(ee)+sprites[ee][8]+16)
				{
					if (sprites[ee][7]==500)
					sprites[ee][7]=501;
				}
				
				if (sprites[ee][7]==501)
				{
					if (GetIcon(sprites[ee][2],sprites[ee][3]-8)!=104)
					{
						setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)+4);
					}
					else
					{
						sprites[ee][7]=502;
					}
				}
				else
				{
					if (GetIcon(sprites[ee][2],sprites[ee][3]+8)!=103)
					{
						setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)-1);
					}
					else
					{
						sprites[ee][7]=500;
					}
				}
				
				setSpritePos(ee,getSpriteXpos(ee)-8,getSpriteYpos(ee)-8);
				
				if (checkkollision(player,ee,9,8)==1 && playerlostlive==0 && playerflashing==0)
				{
					// The checkpoint moves here only when the player is standing, so a respawn
					// never starts in mid-air.
					if (playerjumps==0 && playerONlift==0 && playerfalling==0)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
					}

					PlayerDead();
				}
				
				setSpritePos(ee,getSpriteXpos(ee)+8,getSpriteYpos(ee)+8);
			}
			

			// Types 600 to 602 mirror the droppers upward: 601 rises 4 pixels a tick until mask
			// 106 is below, and 602 sinks 1 pixel a tick until mask 105 is above.
			if (sprites[ee][7]>=600 && sprites[ee][7]<610) // Rises when the player is above
			{
				if ((getSpriteXpos(player)+8)>=getSpriteXpos(ee)-8 && (getSpriteXpos(player)+8)<=getSpriteXpos(ee)+8 && getSpriteYpos(player)<getSpriteYpos(ee) && getSpriteYpos(player)>getSpriteYpos(ee)-sprites[ee][8])
				{
					if (sprites[ee][7]==600)
					sprites[ee][7]=601;
				}
				
				if (sprites[ee][7]==601)
				{
					if (GetIcon(sprites[ee][2],sprites[ee][3]+8)!=106)
					{
						setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)-4);
					}
					else
					{
						sprites[ee][7]=602;
					}
				}
				else
				{
					if (GetIcon(sprites[ee][2],sprites[ee][3]-8)!=105)
					{
						setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)+1);
					}
					else
					{
						sprites[ee][7]=600;
					}
				}
				
				setSpritePos(ee,getSpriteXpos(ee)-8,getSpriteYpos(ee)-8);
				
				if (checkkollision(player,ee,9,8)==1 && playerlostlive==0 && playerflashing==0)
				{
					if (playerjumps==0 && playerONlift==0 && playerfalling==0)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
					}

					PlayerDead();
				}
				
				setSpritePos(ee,getSpriteXpos(ee)+8,getSpriteYpos(ee)+8);
			}

			// Types 10 and 11 move 1 pixel a tick right or left and swap direction on the
			// direction-change mask 16 pixels above their bottom-centre anchor. Flames (images 19
			// and 20) alternate frames every five ticks; the image-30 variant does not animate.
			if (sprites[ee][7]>=10 && sprites[ee][7]<20) // Fire Lumps
			{
				if (sprites[ee][1]!=30)
				{
					if (sprites[ee][8]>0)
					{
						sprites[ee][8]--;
					}
					else
					{
						sprites[ee][8]=4;
						if (sprites[ee][1]==19) 
						{
							setSpriteAnim(ee,20);
						}
						else
						{
							setSpriteAnim(ee,19);						
						}
					}
				}
				
				if (sprites[ee][7]==10)
				{
					setSpritePos(ee,getSpriteXpos(ee)+1,getSpriteYpos(ee));
				}
				else
				{
					setSpritePos(ee,getSpriteXpos(ee)-1,getSpriteYpos(ee));
				}
				
				if (sprites[ee][1]!=30)
				{
					// Flames are tested as the inner box, raised 10 pixels with 5 trimmed from
					// each side, against the player box.
					setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)-10);
					
					if (checkkollision(ee,player,5,0)==1 && playerlostlive==0 && playerflashing==0)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
						PlayerDead();
					}
					
					setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)+10);
				}
				else
				{
					// The tile-image variant is anchored bottom-centre, so it is shifted to its
					// top-left corner for the player-inside test.
					setSpritePos(ee,getSpriteXpos(ee)-8,getSpriteYpos(ee)-16);
					
					if (checkkollision(player,ee,9,8)==1 && playerlostlive==0 && playerflashing==0)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
						PlayerDead();
					}
					
					setSpritePos(ee,getSpriteXpos(ee)+8,getSpriteYpos(ee)+16);
				}
				
				if (GetIcon(getSpriteXpos(ee),getSpriteYpos(ee)-16)==MASK_FIREDIRCHANGE)
				{
					if (sprites[ee][7]==10)
					{
						sprites[ee][7]=11;
					}
					else
					{
						sprites[ee][7]=10;
					}
				}
			}
			
			// Types 20 to 23 move right, left, up or down 1 pixel a tick and switch direction on
			// masks 92 to 95. Images 24 and 25 are animated plasma; image 23 is a moving platform.
			if (sprites[ee][7]>=20 && sprites[ee][7]<30) // Plasma Lumps
			{
				if (sprites[ee][1]!=23)
				{
					if (sprites[ee][8]>0)
					{
						sprites[ee][8]--;
					}
					else
					{
						sprites[ee][8]=4;
						if (sprites[ee][1]==24) 
						{
							setSpriteAnim(ee,25);
						}
						else
						{
							setSpriteAnim(ee,24);						
						}
					}
				}
				else
				{
					// The player lands on the platform when their x+6 is inside it horizontally,
					// their feet are 2 to 8 pixels above its centre and UP is not held. They are
					// snapped to 6 pixels above it and recorded as riding it.
					if ((getSpriteXpos(player)+6>getSpriteXpos(ee)-12) && (getSpriteXpos(player)+6<getSpriteXpos(ee)+8) && ((getSpriteYpos(player)+getSpriteHeight(player))>=getSpriteYpos(ee)-8 && (getSpriteYpos(player)+getSpriteHeight(player))<=getSpriteYpos(ee)-2) && game_keypressed!=UP)
					{
						if (playerONlift!=ee)
						{
							playerYpos=(getSpriteYpos(ee)-6-getSpriteHeight(player))*1000;
							playerONlift=ee;
						}
					}
					else
					{
						if (playerONlift==ee)
						{
							playerONlift=0;
						}
					}

				}
				
				
				if (sprites[ee][7]==20)
				{
					setSpritePos(ee,getSpriteXpos(ee)+1,getSpriteYpos(ee));
				}
				
				if (sprites[ee][7]==21)
				{
					setSpritePos(ee,getSpriteXpos(ee)-1,getSpriteYpos(ee));
				}
				
				if (sprites[ee][7]==22)
				{
					setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)-1);
					
					// A platform moving up or down carries its rider 1 pixel and scrolls the
					// camera with it.
					if (playerONlift==ee)
					{
						playerYpos-=1000;
						setSpritePos(player,getSpriteXpos(player),playerYpos/1000);
						Scroll(2,1000);
					}
				}
				
				if (sprites[ee][7]==23)
				{
					setSpritePos(ee,getSpriteXpos(ee),getSpriteYpos(ee)+1);
					
					if (playerONlift==ee)
					{
						playerYpos+=1000;
						setSpritePos(player,getSpriteXpos(player),playerYpos/1000);
						Scroll(8,1000);
					}
				}
					
				// Contact with plasma, but not the platform and not while ducking, costs
				// (level+1)*8 health; for example, 24 on level 2. It also starts 40 ticks of
				// invulnerability.
				if (checkkollision(ee,player,2,2)==1 && playerlostlive==0 && playerflashing==0 && sprites[ee][1]!=23 && getSpriteAnim(player)!=13)
				{
					playerflashing=40;
					playerpower-=(level+1)*8;
					
					if (soundopt=="YES")
						PlaySound(2);
					
					if (playerpower<=0)
						{
						PlayerDead();
						}
				}

				int plasmaIcon=GetIcon(getSpriteXpos(ee)-8, getSpriteYpos(ee)-8);
				
				if (plasmaIcon==92)
				{
					sprites[ee][7]=23;
				}
				if (plasmaIcon==93)
				{
					sprites[ee][7]=21;
				}
				if (plasmaIcon==94)
				{
					sprites[ee][7]=22;
				}
				if (plasmaIcon==95)
				{
					sprites[ee][7]=20;
				}
			}
		
			// Burners rest at 30 until the player overlaps them, then count 31 to 50, one per
			// tick. Flame frames show at 40, 42 and 44 and fall back at 48 and 49. Only at 44 can
			// the flame kill, and at 50 the burner resets.
			if (sprites[ee][7]>=30 && sprites[ee][7]<50) // Burners
			{
				if (checkkollision(ee,player,0,15)==1 && sprites[ee][7]==30)
				{
					sprites[ee][7]=31;
				}
				
				if (sprites[ee][7]>30)
					sprites[ee][7]++;

				if (sprites[ee][7]==40)
				{
					setSpriteAnim(ee,19);
				}

				if (sprites[ee][7]==42)
				{
					setSpriteAnim(ee,20);
				}

				if (sprites[ee][7]==44)
				{
					setSpriteAnim(ee,21);
					setSpritePos(ee, getSpriteXpos(ee)-5, getSpriteYpos(ee)-16);
					if (checkkollision(ee,player,0,5)==1 && playerlostlive==0 && playerflashing==0)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
						PlayerDead();
					}
					setSpritePos(ee, getSpriteXpos(ee)+5, getSpriteYpos(ee)+16);
				}

				if (sprites[ee][7]==48)
				{
					setSpriteAnim(ee,20);
				}
			
				if (sprites[ee][7]==49)
				{
					setSpriteAnim(ee,19);
				}

				if (sprites[ee][7]==50)
				{
					setSpriteAnim(ee,22);
					sprites[ee][7]=30;
				}
				
			}

			// Types 101 to 129 are door pairs: slot ee is the left half and ee+1 the right, whose
			// data9 is the wait before opening. While waiting, both halves are kept undrawn and
			// ee++ skips the right half's own turn.
			if (sprites[ee][7]>100 && sprites[ee][7]<130) // Doors
			{
				if(sprites[ee+1][9]>0)
				{
					sprites[ee+1][9]--;
					sprites[ee][0]=-99;
					ee++;
					sprites[ee][0]=-99;
				}
				else
				{

				// From 120 down to 111 the halves move apart 1 pixel a tick; from 110 to 101 they
				// move back. At 100 both hide.
				int doordir=0;
				
				if (sprites[ee][7]>110)
				{
					doordir=1;
				}
				else
				{
					doordir=-1;
				}
				
				setSpritePos(ee,getSpriteXpos(ee)-doordir,getSpriteYpos(ee));
				setSpritePos(ee+1,getSpriteXpos(ee+1)+doordir,getSpriteYpos(ee+1));
				tileimagebuffer.setColor (0,0,0);
				// Fills the gap between the halves with black on the back buffer, 27 pixels high
				// like the door image, so the doorway looks open.
				tileimagebuffer.fillRect(getSpriteXpos(ee)+8-levelxpos*16+softxpos, getSpriteYpos(ee)-levelypos*16+softypos, getSpriteXpos(ee+1)+levelxpos*16+softxpos-(getSpriteXpos(ee)+levelxpos*16+softxpos), 27);
				sprites[ee][7]--;
				showSprite(ee);
				if (sprites[ee][7]==100)
				{
					hideSprite(ee);
				}
				
				ee++;
				sprites[ee][7]--;
				showSprite(ee);
				if (sprites[ee][7]==100)
				{
					hideSprite(ee);
					// The right half gets the next wait before the door opens again, 200-level*10;
					// for example, 160 on level 4.
					sprites[ee][9]=200-level*10;
				}
				}
			}
			
			int icoff=0;
			int distance=0;
			
			// Types 200 and 201 walk right and left, 202 and 203 chase, and 204 and 205 strike.
			// data8 is the slot of the door's left half, whose data8 and data9 hold current and
			// maximum health; data9 is the frame timer and, above 10, knock-back.
			if (sprites[ee][7]>=200 && sprites[ee][7]<300) // Enemys
			{
				// The enemy stays undrawn until its door is at least half open (type 110 or
				// below).
				sprites[ee][0]=-99;
				
				if (sprites[sprites[ee][8]][7]<=110)
				{
					showSprite(ee);
				
				if (sprites[ee][7]==200 || sprites[ee][7]==202)
				{
					setSpritePos(ee,getSpriteXpos(ee)+1,getSpriteYpos(ee));
					setSpriteManipulation(ee,DirectGraphics.FLIP_HORIZONTAL);
				}

				if (sprites[ee][7]==201 || sprites[ee][7]==203)
				{
					setSpritePos(ee,getSpriteXpos(ee)-1,getSpriteYpos(ee));
					setSpriteManipulation(ee,0);
				}
				
				// Frames change every five ticks: walkers and chasers alternate 26 and 27,
				// strikers 27 and 28.
				if (sprites[ee][9]>0)
				{
					sprites[ee][9]--;
				}
				else
				{
					sprites[ee][9]=4;
					
					if (sprites[ee][7]<204)
					{
						 if(sprites[ee][1]==26)
						{
							setSpriteAnim(ee,27);
						}
						else
						{
							setSpriteAnim(ee,26);						
						}
					}

					if (sprites[ee][7]==204 || sprites[ee][7]==205)
					{
						 if(sprites[ee][1]==27)
						{
							setSpriteAnim(ee,28);
						}
						else
						{
							setSpriteAnim(ee,27);						
						}
					}
				}
				
				int attackrange=0;
				// The player's centre must be within 50+level*10 pixels horizontally (±70 on level
				// 2) and inside the enemy's image height; then the enemy turns to chase.
				if ((getSpriteXpos(player)+(getSpriteWidth(player))/2>getSpriteXpos(ee)-(50+level*10)) && (getSpriteXpos(player)+(getSpriteWidth(player))/2<getSpriteXpos(ee)+(50+level*10)) && getSpriteYpos(player)+(getSpriteHeight(player))/2>getSpriteYpos(ee) && getSpriteYpos(player)+(getSpriteHeight(player))/2<(getSpriteYpos(ee)+getSpriteHeight(ee)))
				{
					
					attackrange=1;
					if (getSpriteXpos(ee)<getSpriteXpos(player)+(getSpriteWidth(player))/2)
					{
						sprites[ee][7]=202;
					}
					else
					{
						sprites[ee][7]=203;
					}
					distance=((getSpriteXpos(player)+(getSpriteWidth(player))/2)-getSpriteXpos(ee));
					if (distance<0)
					{
						distance*=-1;
					}
					// Within 80 pixels both bars appear. Enemy health is scaled to 100; for
					// example, maximum 120 and current 60 give 100000/120=833, then
					// 833*60/1000=49, drawn as 24 pixels.
					if (distance<80 && playerlostlive==0)
					{
						tileimagebuffer.setColor (0,0,0);
						tileimagebuffer.fillRect(3, 14, 52,4);
						tileimagebuffer.fillRect(73, 14, 52,4);

						int epower=0;
						try
						{
							epower=100000/sprites[sprites[ee][8]][9];
							epower=(epower*sprites[sprites[ee][8]][8])/1000;
						}
						catch (Exception ex) {} 
						
						tileimagebuffer.setColor (255,0,0);
						tileimagebuffer.drawLine(54-epower/2,15,53,15);
						tileimagebuffer.drawLine(54-epower/2,16,53,16);

						tileimagebuffer.setColor (0,143,231);
						tileimagebuffer.drawLine(124-playerpower/2,15,123,15);
						tileimagebuffer.drawLine(124-playerpower/2,16,123,16);
					}
					// Within 14+difficulty pixels, each tick strikes with probability
					// (level+difficulty)*7 percent; for example, 7% on level 0 at easy. The strike
					// adds 2 to the type (chasing becomes striking).
					if ((((random.nextInt() >>> 1) %100<(level+difficulty)*7) && (distance<14+difficulty)))
					{
						sprites[ee][7]=sprites[ee][7]+2;
						setSpriteAnim(ee,29);
						sprites[ee][9]=5;
					}

					// Enemy strike hits the player
					if (getSpriteAnim(ee)==29 && playerjumps==0 && getSpriteAnim(player)!=13 && playerhit==0 && playerflashing==0)
					{
						// Type 204 yields 0 (push right) and 205 yields 1 (push left). The
						// explosion appears 12 pixels to the right of the player's left edge on a
						// push right, and at the left edge on a push left.
						playerhit=5;
						playerhitdir=sprites[ee][7]-204;
						
						if (soundopt=="YES")
							PlaySound(2);
						
						setSpritePos(explo,playerXpos/1000+(1-playerhitdir)*12,playerYpos/1000+5);
						setSpriteAnim(explo,3);
						showSprite(explo);
						explowaiter=5;
						exploonly=0;
						playerflashing=40;
						playerpower-=(level+1)*8;
						
						// The same life loss as PlayerDead, but with a 30-tick animation and the
						// push direction of the strike.
						if (playerpower<=0)
						{
							playerpower=100;
							playerlostlive=30;
							swordpower=swordpower-2;
							if (swordpower<=0)
								swordpower=0;
							hitrotate=0;
							hitrotatedelay=2;
							lastplayerxpos=playerXpos;
							lastplayerypos=playerYpos;
							lastscrollx=scrollX;
							lastscrolly=scrollY;
							lives--;
							playerflashing=100;
						}
					}
				}
				else
				{
					// Out of range, chasers go back to walking (202 to 200) and strikers too (204
					// to 200).
					attackrange=0;
					if (sprites[ee][7]==202 || sprites[ee][7]==203)
					{
						sprites[ee][7]=sprites[ee][7]-2;
					}
					if (sprites[ee][7]==204 || sprites[ee][7]==205)
					{
						sprites[ee][7]=sprites[ee][7]-4;
					}
					
				}
				
				// Probe point 8 pixels ahead in the walking direction, used for the blocking mask
				// 101.
				icoff=0;
				
				if (sprites[ee][7]==200 || sprites[ee][7]==202)
				{
					icoff=8;
				}
				if (sprites[ee][7]==201 || sprites[ee][7]==203)
				{
					icoff=-8;
				}

				// After a sword hit sets data9 to 19, the enemy is pushed 6 pixels a tick for 9
				// ticks in the player's facing direction, unless mask 101 is in the way.
				if (sprites[ee][9]>10)
				{
					sprites[ee][9]--;

					if (playerdir==0 &&  GetIcon(getSpriteXpos(ee)+icoff+6,getSpriteYpos(ee)+10)!=101 )
					{
						setSpritePos(ee,getSpriteXpos(ee)+6,getSpriteYpos(ee));
					}
					
					if (playerdir==1 &&  GetIcon(getSpriteXpos(ee)+icoff-6,getSpriteYpos(ee)+10)!=101 )
					{
						setSpritePos(ee,getSpriteXpos(ee)-6,getSpriteYpos(ee));
					}
				}

				// At a blocking tile or when close, a chaser starts its strike and a walker turns
				// around.
				if (GetIcon(getSpriteXpos(ee)+icoff,getSpriteYpos(ee)+10)==101 || (distance<14 && attackrange==1))
				{
					if (sprites[ee][7]==202 || sprites[ee][7]==203)
					{
						sprites[ee][7]=sprites[ee][7]+2;
					}
					
					if (sprites[ee][7]<202)
					{
						if (sprites[ee][7]==200)
						{
							sprites[ee][7]=201;
						}
						else
						{
							sprites[ee][7]=200;
						}
					}
				}

				// A hit needs the player's second attack frame, a distance under 20 pixels, the
				// enemy not striking and no explosion in progress. Damage is (swordpower+1)*5, for
				// example 15 at sword level 2.
				if (getSpriteAnim(player)==9 && distance<20 && attackrange==1 && getSpriteAnim(ee)!=29 && explowaiter==0)
				{
					sprites[ee][9]=19;
					
					if (soundopt=="YES")
						PlaySound(2);
					
					setSpritePos(explo,getSpriteXpos(ee),getSpriteYpos(ee)+5);
					setSpriteAnim(explo,3);
					showSprite(explo);
					explowaiter=5;
					exploonly=0;
					sprites[sprites[ee][8]][8]=sprites[sprites[ee][8]][8]-(swordpower+1)*5;
	
	
					// On defeat, health is refilled for the next spawn, the door's next wait
					// becomes 250-level*10*difficulty, and the score gains 150+level*25 (250 on
					// level 4).
					if (sprites[sprites[ee][8]][8]<=0)
					{
						sprites[ee][9]=0;
						sprites[sprites[ee][8]][8]=sprites[sprites[ee][8]][9];
						sprites[sprites[ee][8]+1][9]=250-level*10*difficulty;
						score=score+150+level*25;
						// A nonzero item code in the right half's data8 is released once. An item
						// still waiting is collected first, and the frame is 15 plus the code
						// minus MASK_VASE_START.
						if (sprites[sprites[ee][8]+1][8]!=0)
						{
							if (soundopt=="YES")
								PlaySound(3);
							exploonly=1;
							if (getHide(extra)==1)
							{
								GetExtra();
							}
							
							setSpriteAnim(extra,15+sprites[sprites[ee][8]+1][8]-MASK_VASE_START);
							showSprite(extra);
							sprites[sprites[ee][8]+1][8]=0;
						}
						ReborneEnemy(ee);
					}
				}
				}
			}
			}
		}
	}
 	
	/**
	 * Draws drawn sprites in slot order, so higher slots appear on top. World coordinates become
	 * screen ones by subtracting the map origin and adding the sub-tile offset; sprites outside a
	 * -32..160 box are skipped.
	 */
	public void drawSprites(DirectGraphics gx)
	{
		int spritexpos=0;
		int spriteypos=0;
		// The one-pixel inset clip keeps sprites off the outer border; it is restored to the full
		// screen afterwards.
		tileimagebuffer.setClip(1,1,screenX-2,screenY-2);
		for (i=0;i<anzahlsprites;i++)
		{
			
			if (sprites[i][0]==1)
			{
				if (sprites[i][6]==0)
				{
				spritexpos=sprites[i][2]-levelxpos*16+softxpos;
				spriteypos=sprites[i][3]-levelypos*16+softypos;
				
				if ((spritexpos>=-32 && spritexpos+getSpriteWidth(i)<=160) && (spriteypos>=-32 && spriteypos+getSpriteHeight(i)<=160))
				{
					gx.drawImage(bobgfx[sprites[i][1]],spritexpos,spriteypos,sprites[i][4],sprites[i][5]);
				}
				}
				else
				{
				gx.drawImage(bobgfx[sprites[i][1]],sprites[i][2],sprites[i][3],sprites[i][4],sprites[i][5]);
				}
			}
		}
		
		tileimagebuffer.setClip(0,0,screenX,screenY);
	
	}

	public void hideSprite(int SpriteNr)
	{
		sprites[SpriteNr][0]=0;	// Sprite_action
	}

	public void showSprite(int SpriteNr)
	{
		sprites[SpriteNr][0]=1;	// Sprite_action
	}

	/**
	 * Frees the slot; bornSprite can hand out this index again.
	 */
	public void killSprite(int SpriteNr)
	{
		sprites[SpriteNr][0] =-1;	// Sprite_action	
		sprites[SpriteNr][1] = 0;	// Sprite_Image Nr.
		sprites[SpriteNr][2] = 0;	// Sprite_X_Pos
		sprites[SpriteNr][3] = 0;	// Sprite_Y_Pos
		sprites[SpriteNr][4] = 0;	// Sprite Position
		sprites[SpriteNr][5] = 0;	// Sprite Manipulation
		sprites[SpriteNr][6] = 0;	// Direct Drawing
		sprites[SpriteNr][7] = 0;	// DATA1
		sprites[SpriteNr][8] = 0;	// DATA2
		sprites[SpriteNr][9] = 0;	// DATA3
	}
	
	public void setSpritePos(int SpriteNr, int xpos, int ypos)
	{
		sprites[SpriteNr][2] = xpos;	// Sprite_X_Pos
		sprites[SpriteNr][3] = ypos;	// Sprite_Y_Pos
	}
	
	public void setSpriteManipulation(int SpriteNr, int manipulation)
	{
		sprites[SpriteNr][5] = manipulation;	// Sprite_Manipulate
	}

	public int getSpriteManipulation(int SpriteNr)
	{
		return sprites[SpriteNr][5];	// Sprite_Manipulate number
	}

	public int getSpriteXpos(int SpriteNr)
	{
		return sprites[SpriteNr][2];	// Sprite_X Pos
	}

	public int getSpriteYpos(int SpriteNr)
	{
		return sprites[SpriteNr][3];	// Sprite_Y Pos
	}
	
	public void setSpriteAnim(int SpriteNr, int animnr)
	{
		sprites[SpriteNr][1] = animnr;	// Sprite_Image Nr.
	}

	public int getSpriteAnim(int SpriteNr)
	{
		return sprites[SpriteNr][1];	// Sprite_Image Nr.
	}

	/**
	 * Uses the current frame's image, so the value changes with the animation.
	 */
	public int getSpriteHeight(int SpriteNr)
	{
		return bobgfx[getSpriteAnim(SpriteNr)].getHeight();	// Sprite_Image Height
	}
	
	public int getSpriteWidth(int SpriteNr)
	{
		return bobgfx[getSpriteAnim(SpriteNr)].getWidth();		// Sprite_Image Width
	}

	public int getGFXHeight(int animnr)
	{
		return bobgfx[animnr].getHeight();					// Sprite_Image Nr.
	}
	
	public int getGFXWidth(int animnr)
	{
		return bobgfx[animnr].getWidth();						// Sprite_Image Nr.
	}

	/**
	 * Returns the raw state: 1 drawn, 0 hidden, -99 updated but undrawn, -1 free. Callers that
	 * test for 1 treat -99 as not visible.
	 */
	public int getHide(int SpriteNr)
	{
		return sprites[SpriteNr][0];	// Sprite Hide
	}
		
	/**
	 * The old strip is dropped and collected before loading, so two strips never sit in memory
	 * together. On failure loadicon stays null.
	 */
	public void LoadIcons(String iconfile)
	{
		loadicon=null;
		System.gc();
		try
		{
			loadicon=Image.createImage("/"+iconfile);
			anzahl_icons=loadicon.getWidth()/16;
		}
		catch (Exception ex){}
	}
	
				
	/**
	 * Draws text from the glyph strip. Anchor 0 starts at xpos, 1 ends the last character at xpos,
	 * and 3 centres; for example, "LEVEL 1" centred at 64 starts at 64-7*4=36. Characters outside
	 * the font leave a blank cell.
	 */
	public void DrawText(Graphics g, String text, int xpos,int ypos,  int anchor)
	{
		try{
		int c=0;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		
		if (anchor==3)
		{
			// Centring is reduced to left alignment by moving xpos back half the text width.
			xpos=xpos-((text.length())*fontwidth/2);
			anchor=0;
		}
		
		if (anchor==0)
		{
		    // Each glyph is drawn by clipping an 8x8 cell and shifting the whole strip left by
		    // index*8; for example, 'B' is index 11, so the strip goes 88 pixels left. The loop
		    // uses the shared field i.
		    for(i=0;i<text.length();i++)
		    {
		    	c=text.charAt(i);
		    	
		    	if (c==46) // dot
		    	{
		    		c=36;
		    		g.setClip(xpos+i*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos+i*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
		    	
		    	if (c==99) // copyright sign
		    	{
		    		c=37;
		    		g.setClip(xpos+i*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos+i*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
		    	
		    	if (c>47 && c<58)  // 0-9
		    	{
		    		c-=48;
			    	g.setClip(xpos+i*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos+i*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
			    else
			    {
			    	if (c>64 && c<91) // A-Z
			    	{
			        	c-=55;
			    		g.setClip(xpos+i*fontwidth, ypos, 8,8);
				    	g.drawImage(loadfont, xpos+i*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    	}
				}
		    }
		}
		
		if (anchor==1)
		{
			int xx=0;
			
		    // Right alignment walks the string backwards; xx counts characters from the end, so
		    // the k-th from the end sits k*8 pixels left of xpos.
		    for(i=text.length()-1;i>-1;i--)
		    {
		    	c=text.charAt(i);

		    	if (c==46) // dot
		    	{
		    		c=36;
		    		g.setClip(xpos-(xx)*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos-(xx)*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
		    	
		    	if (c==99) // copyright sign
		    	{
		    		c=37;
		    		g.setClip(xpos-(xx)*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos-(xx)*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
		    	
		    	if (c>47 && c<58)  // 0-9
		    	{
		    		c-=48;
			    	g.setClip(xpos-(xx)*fontwidth, ypos, 8,8);
			    	g.drawImage(loadfont, xpos-(xx)*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    }
			    else
			    {
			    	if (c>64 && c<91) // A-Z
			    	{
			        	c-=55;
			    		g.setClip(xpos-(xx)*fontwidth, ypos, 8,8);
				    	g.drawImage(loadfont, xpos-(xx)*fontwidth-(fontwidth*c), ypos, Graphics.LEFT | Graphics.TOP);
			    	}
				}
			    xx++;
		    }
		}
		
	    // Restores the caller's clip, which the per-glyph clipping replaced.
	    g.setClip(clipX,clipY,clipW,clipH);

		} 
   		catch (Exception e) {
		}
	}
		
	public void LoadFont(String fontfile)
	{
		try
		{
			loadfont=Image.createImage("/"+fontfile);
		}
		catch (Exception ex){}
	}
	
	/**
	 * Reads a map file: one width byte, one height byte, then three width*height layers in order
	 * (graphic one, graphic two, mask). Old arrays are freed first, and if reading fails the
	 * dimensions still come from the header bytes read.
	 */
	public void LoadLevel(String levelfile)
	{
		leveldata=null;
		leveldata2=null;
		maskdata=null;
		System.gc();
		
		byte [] levelwidth = new byte [1];
		byte [] levelheight = new byte [1];
		int levelsize=0;
		
		try	{
			DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/"+levelfile));
			in.read(levelwidth, 0, 1);
			in.read(levelheight, 0, 1);
			
			levelsize=levelwidth[0]*levelheight[0];

			leveldata =new byte [levelsize];
			leveldata2 =new byte [levelsize];
			maskdata =new byte [levelsize];
				
			in.readFully(leveldata, 0, levelsize);
			in.readFully(leveldata2, 0, levelsize);
			in.readFully(maskdata, 0, levelsize);

			in.close();
			}
		catch (Exception e)
			{	}

		levelbreite=levelwidth[0];
		levelhoehe=levelheight[0];
		
		levelwidth=null; 
		levelheight=null;
	}
	
	/**
	 * Renders the offscreen map. Mode 0 redraws all 9x9 tiles. Modes 2, 8, 4 and 6 shift the image
	 * 16 pixels down, up, right or left, fill the vacated edge with sky, and draw only that row or
	 * column.
	 */
	public void DrawIcons (int drawmode)
	{
		
		offscreenbuffer.setColor (skycolor);
		
		int x1=0; int x2=0; int y1=0; int y2=0;
		
		if (drawmode==0)
		{
			x1=0; x2=9; y1=0; y2=9;
			lastlevelxpos=levelxpos;
			lastlevelypos=levelypos;
			offscreenbuffer.fillRect(0,0,144,144);
		}

		if (drawmode==2)
		{
			x1=0; x2=9; y1=0; y2=1;
			// Shifting onto itself downwards goes band by band from the bottom, so each band is
			// copied before the band above it is overwritten.
			for (i=128; i>0;i=i-16)
			{
				offscreenbuffer.setClip(0, i, 144, 16);
				offscreenbuffer.drawImage(offimage, 0, 16, Graphics.LEFT | Graphics.TOP);
			}
			offscreenbuffer.setClip(0, 0, 144, 144);
			offscreenbuffer.fillRect(0,0,144,16);
		}
		if (drawmode==8)
		{
			x1=0; x2=9; y1=8; y2=9;
			offscreenbuffer.drawImage(offimage, 0, -16, Graphics.LEFT | Graphics.TOP);
			offscreenbuffer.fillRect(0,128,144,16);
		}
		
		if (drawmode==4)
		{
			x1=0; x2=1; y1=0; y2=9;
			// The same band order for a shift to the right, column by column from the right edge.
			for (i=128; i>0;i=i-16)
			{
				offscreenbuffer.setClip(i, 0, 16, 144);
				offscreenbuffer.drawImage(offimage, 16, 0, Graphics.LEFT | Graphics.TOP);
			}
			offscreenbuffer.setClip(0, 0, 144, 144);
			offscreenbuffer.fillRect(0,0,16,144);
		}
		
		if (drawmode==6)
		{
			x1=8; x2=9; y1=0; y2=9;
			offscreenbuffer.drawImage(offimage, -16, 0, Graphics.LEFT | Graphics.TOP);
			offscreenbuffer.fillRect(128,0,16,144);
		}

		DrawIt(x1,x2,y1,y2);

		offscreenbuffer.setClip(0,0, screenX+16, screenY+16);	
		
	}
	
	/**
	 * Builds per-map sprite images from the first four cells of graphic layer two, then zeroes
	 * those cells so they are not drawn as map tiles. It must run right after LoadLevel, before
	 * any redraw.
	 */
	public void MakeSprites()
	{
		bobgfx[14]=null;
		bobgfx[30]=null;
		bobgfx[23]=null;
		System.gc();
			// The door half is 8x27: the left half of one tile placed at y=-5 with a second tile
			// below it at y=11.
			bobgfx[14]=Image.createImage(8,27);
			Graphics g2 = bobgfx[14].getGraphics();
				int icon=leveldata2[0];
				g2.drawImage(loadicon,-((icon-1)*16),-5,Graphics.LEFT | Graphics.TOP);
				leveldata2[0]=0;
				icon=leveldata2[1];
				g2.drawImage(loadicon,-((icon-1)*16),11,Graphics.LEFT | Graphics.TOP);
				leveldata2[1]=0;

			// A fully transparent 16x16 image (ARGB with alpha 0) holding one tile, used by
			// stationary objects; slot 23 below does the same for the moving platform.
			bobgfx[30]=DirectUtils.createImage(16, 16, 0x000000);

			g2 = bobgfx[30].getGraphics();
			icon=leveldata2[2];
			g2.drawImage(loadicon,-((icon-1)*16),0,Graphics.LEFT | Graphics.TOP);
			leveldata2[2]=0;

			bobgfx[23]=DirectUtils.createImage(16, 16, 0x000000);

			g2 = bobgfx[23].getGraphics();
			icon=leveldata2[3];
			g2.drawImage(loadicon,-((icon-1)*16),0,Graphics.LEFT | Graphics.TOP);
			leveldata2[3]=0;
	}
	
	/**
	 * Draws the tile rectangle [x1,x2) by [y1,y2) of the 9x9 window at the current map origin, one
	 * 16x16 clip per cell, layer one first and then layer two over it.
	 */
	public void DrawIt(int x1,int x2,int y1,int y2) 
	{
		
		int hx=levelxpos;
		int hy=levelypos;

		int icondat=0;
		int icondat2=0;
		int iconx=0;
		
		for(int iy=y1;iy<y2;iy++)
		{
			for(int ix=x1;ix<x2;ix++)
			{
				offscreenbuffer.setClip(ix*16,iy*16,  16,  16);
				icondat=leveldata[(iy+hy)*levelbreite+ix+hx];
				icondat2=leveldata2[(iy+hy)*levelbreite+ix+hx];
			
				if (icondat!=0)
				{
					if(icondat<0)
					{
						// Adding 128 maps the negative bytes -128..-1 to 0..127 before the flipped
						// lookup. The mirrored image is offset from the far end of the strip:
						// with 20 icons, byte -120 gives 8 and iconx 12.
						icondat=icondat+128;
						iconx=anzahl_icons-icondat;
						DGoffscreenbuffer.drawImage(loadicon,ix*16-iconx*16,iy*16,Graphics.LEFT | Graphics.TOP,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						// This is v-1, so byte 1 selects the leftmost icon and byte 0 is skipped
						// as empty.
						iconx=icondat-1;
						offscreenbuffer.drawImage(loadicon,ix*16-iconx*16,iy*16,Graphics.LEFT | Graphics.TOP);
					}
				}

				if (icondat2!=0)
				{
					if(icondat2<0)
					{
						// Layer-two bytes decode the same way as layer one.
						icondat2=icondat2+128;
						iconx=anzahl_icons-icondat2;
						DGoffscreenbuffer.drawImage(loadicon,ix*16-iconx*16,iy*16,Graphics.LEFT | Graphics.TOP,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						iconx=icondat2-1;
						offscreenbuffer.drawImage(loadicon,ix*16-iconx*16,iy*16,Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		offscreenbuffer.setClip(0,0, 144, 144);
	}

	/**
	 * Moves the camera in thousandths. Directions 2, 4, 6 and 8 move only when the player is past
	 * the centre of the 144-pixel window and the camera stays inside the level; 40 and 60 pan
	 * unconditionally for the title and then act as 4 and 6 for redraw.
	 */
	public void Scroll (int dir, int speed)
	{
		
		switch (dir)
		{
			case 2: //Up
				if (playerYpos/1000-levelypos*16 < (screenY+16)/2-getSpriteHeight(player)/2 && scrollY-speed>0)
				{
					scrollY-=speed;
				}
			break;
			
			case 4: //Left
				if (playerXpos/1000-levelxpos*16<(screenX+16)/2-getSpriteWidth(player)/2 && scrollX-speed>0)
				{
					scrollX-=speed;
				}
			break;
			
			case 6: //Right
				if (playerXpos/1000-levelxpos*16>(screenX+16)/2-(getSpriteWidth(player)/2) && scrollX+speed+screenX*1000<levelbreite*16000) 
				{
					scrollX+=speed;
				}
			break;
			
			case 8: //Down
				if (playerYpos/1000-levelypos*16>(screenY+16)/2-getSpriteHeight(player)/2 && scrollY+speed+screenY*1000<levelhoehe*16000)
				{
					scrollY+=speed;
				}
			break;
			case 40: //Left
				scrollX-=speed;
				dir=4;
			break;
			
			case 60: //Right
				scrollX+=speed;
				dir=6;
			break;
		}

		// Splits the camera into tile and sub-tile parts; for example, scrollX 37500 gives
		// levelxpos 2 and softxpos -(37-32) = -5.
		levelxpos=scrollX/16000;
		levelypos=scrollY/16000;
		softxpos=(scrollX/1000-levelxpos*16)*(-1);
		softypos=(scrollY/1000-levelypos*16)*(-1);

		// Only one row or column is redrawn per call, so a single call must move less than 16000
		// to cross at most one tile boundary.
		if (levelxpos!=lastlevelxpos && dir==6)
		{
			DrawIcons(6);
		}
		if (levelxpos!=lastlevelxpos && dir==4)
		{
			DrawIcons(4);
		}
		if (levelypos!=lastlevelypos && dir==8)
		{
			DrawIcons(8);
		}
		if (levelypos!=lastlevelypos && dir==2)
		{
			DrawIcons(2);
		}
		lastlevelxpos=levelxpos;
		lastlevelypos=levelypos;
		
	}
	
	/**
	 * Returns the mask byte at a pixel position, and 0 for x or y of 0 or below, or an index
	 * outside the array.
	 */
	public int GetIcon(int xpos, int ypos)
	{
		try{
		if (ypos>0 && xpos>0)
		{
			return (maskdata[(ypos/16)*levelbreite+(xpos/16)]);
		}
		else
		{
			return 0;
		}
		}
		catch (Exception ex)
		{	return 0;}
	}
	
	/**
	 * A value of -1 leaves that layer unchanged; any other value is written to the tile at the
	 * pixel position.
	 */
	public void SetIcon (int xpos, int ypos, byte layer, byte layer2, byte mask )
	{
	try{
		if (mask!=-1)
		{
			maskdata[(ypos/16)*levelbreite+(xpos/16)]=mask;
		}
		if (layer!=-1)
		{
			leveldata[(ypos/16)*levelbreite+(xpos/16)]=layer;
		}
		if (layer2!=-1)
		{
			leveldata2[(ypos/16)*levelbreite+(xpos/16)]=layer2;
		}
	}
		catch (Exception ex){}
	}
	
	/**
	 * Returns 1 when sp1's box, shrunk by xoff on each side and by yoff top and bottom, lies
	 * strictly inside sp2's box, and sp2 is drawn (state 1). Boxes use top-left positions and
	 * current image sizes.
	 */
	public int checkkollision( int sp1, int sp2, int xoff, int yoff)
	{
		int check=0;
		if (
		getHide(sp2)==1 &&
		(getSpriteXpos(sp1)+xoff>getSpriteXpos(sp2)) &&
		(getSpriteXpos(sp1)+getSpriteWidth(sp1)-xoff<getSpriteXpos(sp2)+getSpriteWidth(sp2)) &&
		(getSpriteYpos(sp1)+yoff>getSpriteYpos(sp2)) &&
		(getSpriteYpos(sp1)+getSpriteHeight(sp1)-yoff<getSpriteYpos(sp2)+getSpriteHeight(sp2))
		)
			check=1;
		return check;
	}
	
	/**
	 * Sets up a level. It frees slots from 5, reloads tiles and map only when the packed number
	 * changes (204 gives icons2.png and level4.NOK), then scans the mask row by row to place the
	 * player door and spawn objects. The player and explosion are allocated last so they draw on
	 * top.
	 */
	public void GetLevelInfo(int lv)
	{
		for(i=5;i<anzahlsprites;i++)
		{
			killSprite(i);
		}		
		keys=0;
		
		int llicons=0;
		int lllevel=0;
		
		if (levelinfo[lv][0]!=lastlevelnr)
		{
			lastlevelnr=levelinfo[lv][0];
			llicons=lastlevelnr/100;
			lllevel=lastlevelnr-llicons*100;
			LoadIcons("icons"+llicons+".png");
			LoadLevel("level"+lllevel+".NOK");
			MakeSprites();
		}
		
		skycolor=levelinfo[lv][2];
		
		if (levelinfo[lv][1]!=lastenemynr)
		{
			lastenemynr=levelinfo[lv][1];

			int enemy=levelinfo[lv][1];

			// Enemy frames 26 to 29 come from G<set>_1 to G<set>_4 and are reloaded only when the
			// set differs from the last one.
			bobgfx[26]=null;
			bobgfx[27]=null;
			bobgfx[28]=null;
			bobgfx[29]=null;
			System.gc();
			try
			{
				bobgfx[26]=Image.createImage("/G"+enemy+"_1.png");
				bobgfx[27]=Image.createImage("/G"+enemy+"_2.png");
				bobgfx[28]=Image.createImage("/G"+enemy+"_3.png");
				bobgfx[29]=Image.createImage("/G"+enemy+"_4.png");
			}
			catch (Exception ex){}
		}
		
		int dropper=0;
		int stopoffset=0;
			for(int lvyi=0;lvyi<levelhoehe;lvyi++)
			{
				for(int lvxi=0;lvxi<levelbreite;lvxi++)
				{
					if (maskdata[lvyi*levelbreite+lvxi]==MASK_PLAYERRELEASE)
					{	
						// The player starts half a tile above the release cell, with the door
						// halves 3 pixels higher and 8 pixels apart, closed at type 120 and
						// opening at once (wait 0).
						playerXpos=lvxi*16000;
						playerYpos=lvyi*16000;
						playerYpos=playerYpos-8000;
						setSpritePos(door1,(playerXpos/1000),(playerYpos/1000-3));
						setSpritePos(door2,(playerXpos/1000+8),(playerYpos/1000-3));
						sprites[door1][7]=120;
						sprites[door2][7]=120;
						sprites[door2][9]=0;
						showSprite(door1);
						showSprite(door2);
					}
					if (maskdata[lvyi*levelbreite+lvxi]==100) 
					{
						// Enemy health grows with level and difficulty; for example, level 3 at
						// normal gives 3*2*13+100 = 178.
						int enemypower=level*difficulty*(level+10)+100;
						int d1=bornSprite(14,lvxi*16,lvyi*16-11,20,0,0,120, enemypower, enemypower);
						showSprite(d1);
						sprites[d1][0]=-99;
						// The mask cell above the spawn becomes the item this enemy drops, and is
						// then overwritten with 80.
						int extraicon=maskdata[(lvyi-1)*levelbreite+lvxi];
						maskdata[(lvyi-1)*levelbreite+lvxi]=80;

						// Wait before the door first opens, clamped at 0; for example, level 8 at
						// hard gives 200-240, which becomes 0.
						int releasetime=200-level*10*difficulty;
						
						if (releasetime<0)
							releasetime=0;
						
						int d2=bornSprite(14,lvxi*16+8,lvyi*16-11,20,0,0,120, extraicon, releasetime);
						showSprite(d2);
						// Door code in MoveEnemies addresses the right half as left half + 1, so
						// d2 is expected to follow d1 directly.
						sprites[d1+1][0]=-99;
						
						// The enemy is linked to its door through data8 = d1, and data9 = 4 is its
						// frame timer.
						int d=bornSprite(26,lvxi*16,lvyi*16-4,17,0,0,200, d1, 4);
						showSprite(d);
					}
					
					if (maskdata[lvyi*levelbreite+lvxi]==MASK_FIRERELEASE)
					{
						int d=bornSprite(19,lvxi*16,lvyi*16+16,33,0,0,10, 0,0);
						showSprite(d);
					}
					
					if (maskdata[lvyi*levelbreite+lvxi]==102)
					{
						int d=bornSprite(30,lvxi*16,lvyi*16+16,33,0,0,10, 0,0);
						showSprite(d);
					}
					
					if (maskdata[lvyi*levelbreite+lvxi]==MASK_PLASMARELEASE)
					{
						int d=bornSprite(24,lvxi*16+8,lvyi*16+8,3,0,0,20, 0,0);
						showSprite(d);
					}
					
					if (maskdata[lvyi*levelbreite+lvxi]==99)
					{
						int d=bornSprite(23,lvxi*16+8,lvyi*16+8,3,0,0,20, 0,0);
						showSprite(d);
					}

					if (maskdata[lvyi*levelbreite+lvxi]==97)
					{
						int d=bornSprite(22,lvxi*16+8,lvyi*16+16,33,0,0,30, 0,0);
						showSprite(d);
					}

					stopoffset=0;
					dropper=0;
					
					if (maskdata[lvyi*levelbreite+lvxi]==103)
					{
						// Counts rows down to mask 104; the distance, stored in pixels, limits the
						// drop trigger range.
						for(stopoffset=0;maskdata[(lvyi+stopoffset)*levelbreite+lvxi]!=104;stopoffset++);
						dropper=bornSprite(30,lvxi*16+8,lvyi*16+8,3,0,0,500, stopoffset*16, 0);
						showSprite(dropper);
						setSpriteManipulation(dropper,DirectGraphics.FLIP_VERTICAL);
					}

					if (maskdata[lvyi*levelbreite+lvxi]==105)
					{
						for(stopoffset=0;maskdata[(lvyi-stopoffset)*levelbreite+lvxi]!=106;stopoffset++);
						int d=bornSprite(30,lvxi*16+8,lvyi*16+8,3,0,0,600, stopoffset*16, 0);
						showSprite(d);
					}

				}
			}
		
		
		player = bornSprite(6,0,0,20,0,0,0,0,0);		
		explo = bornSprite(3,0,0,3,0,0,0,0,0);		
		
		// Centres the camera on the player's corner. Scroll(0,0) only derives the tile offsets;
		// the full redraw follows in the caller.
		scrollX=playerXpos-(screenX/2)*1000;
		scrollY=playerYpos-(screenY/2)*1000;
		Scroll(0,0);
	}	
	
	/**
	 * Applies one motion code per call. 2 jump, 88 duck, 3 and 1 face right or left, 4 and 6 run 3
	 * pixels a tick, 8 and 22 climb, 5 attack. Running alternates frames 10 and 11 every 4 ticks,
	 * and climbing mirrors frame 12 every 6 ticks.
	 */
	public void MovePlayer(int mm)
	{
		if (mm!=lastmm)
		{
			playeranimdelay=0;
		}
		
		switch (mm)
		{
			case 2: //Jump
				if (playerjumps!=1)
				{
					playerjumps=1;
					jumpspeed=-5000;
					playerONlift=0;
				}
			break;
			case 88: //Ducken
				setSpriteAnim(player,13);
				break;
			case 3: //Face right
				playerdir=0;
				break;
			case 1: //Face left
				playerdir=1;
				break;
			case 4: //Run left
				playerdir=1;
				Scroll(4,3000);
				playerXpos-=3000;		
				if (playeranimdelay>0)
				{
					playeranimdelay--;
				}
				else
				{
					playeranimdelay=3;
					setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
					if(getSpriteAnim(player)==11)
					{
						setSpriteAnim(player,10);
					}
					else
					{
						setSpriteAnim(player,11);						
					}
				}
				break;
			case 6: //Run right
				playerdir=0;
				Scroll(6,3000);
				playerXpos+=3000;		
				if (playeranimdelay>0)
				{
					playeranimdelay--;
				}
				else
				{
					playeranimdelay=3;
						setSpriteManipulation(player,0);
					if(getSpriteAnim(player)==11)
					{
						setSpriteAnim(player,10);
					}
					else
					{
						setSpriteAnim(player,11);						
					}
				}
				break;
			case 8: // Go down
				playerYpos+=3000;
				Scroll(8,3000);
				if (playeranimdelay>0)
				{
					playeranimdelay--;
				}
				else
				{
					playeranimdelay=5;
					setSpriteAnim(player,12);
					if (getSpriteManipulation(player)==0)
					{
						setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						setSpriteManipulation(player,0);						
					}
				}
				break;
			case 22: // Go up
				playerYpos-=3000;
				Scroll(2,3000);
				if (playeranimdelay>0)
				{
					playeranimdelay--;
				}
				else
				{
					playeranimdelay=5;
					setSpriteAnim(player,12);
					if (getSpriteManipulation(player)==0)
					{
						setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						setSpriteManipulation(player,0);						
					}
				}
				break;
			// Attack frames advance on a delay: 6 to 8 (held 3 ticks), 8 to 9 (held 9 ticks, with
			// one checkHit), 9 back to 6, where firereleased 2 blocks a new swing until the keys
			// are released.
			case 5: // Attack
				
				if (playerdir==0)
				{
					setSpriteManipulation(player,0);
				}
				if (playerdir==1)
				{
					setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
				}
				if (playeranimdelay>0)
				{
					playeranimdelay--;
				}
				else
				{
				switch(getSpriteAnim(player))
				{
				case 6: 
					setSpriteAnim(player,8);
					playeranimdelay=2;
					firereleased=1;
					break;
				case 8:
					setSpriteAnim(player,9);
					playeranimdelay=8;
					checkHit();
					firereleased=1;
					break;
				case 9:
					setSpriteAnim(player,6);
					firereleased=2;
					break;
				}
				}
			break;
		}
		lastmm=mm;
	}
	
	/**
	 * Sword against scenery: probes 24 pixels right or 10 pixels left at mid height. A vase mask
	 * (85 to 88) is replaced by 80, its layer-two tile is cleared, and an explosion releases item
	 * frame 15 to 18.
	 */
	public void checkHit ()
	{
		int vase=0;
		int vaseoffset=0;
		
		if (playerdir==0)
		{
			vaseoffset=24;
		}
		if (playerdir==1)
		{
			vaseoffset=-10;
		}
		
		vase=GetIcon(playerXpos/1000+vaseoffset,playerYpos/1000+10);

		if (vase>=MASK_VASE_START && vase<=MASK_VASE_END)
		{
			vase=vase-MASK_VASE_START;
			SetIcon(playerXpos/1000+vaseoffset, playerYpos/1000+10, (byte) -1, (byte) 0, (byte) 80);
			setSpritePos(explo,playerXpos/1000+vaseoffset,playerYpos/1000+10);
			setSpriteAnim(explo,3);
			showSprite(explo);
			explowaiter=5;
			exploonly=1;
			if (getHide(extra)==1)
			{
				GetExtra();
			}
			
			setSpriteAnim(extra,15+vase);
			if (soundopt=="YES")
				PlaySound(3);
			// The whole map is redrawn because the vase tile can be anywhere in the window.
			DrawIcons(0);
			}
	}
	
	/**
	 * Applies jump gravity of 350 per tick from -5000 and ends at 4450. The rise lasts 14 ticks
	 * and totals 33250, about 33 pixels; landing on a walkway at the feet or hitting one overhead
	 * ends the jump early.
	 */
	public void JumpPlayer()
	{
		if (playerjumps==1 && playerONlift==0)
		{
			if (jumpspeed<4450)
			{
				jumpspeed+=350;
				playerYpos+=jumpspeed;
				
				if(jumpspeed<0)
				{
					Scroll(2,jumpspeed*(-1));
				}
				else
				{
					Scroll(8,jumpspeed);
				}
				if (playerlostlive==0)
				{
					setSpriteAnim(player,7);
					if (playerdir==1)
					{
						setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL); 
					}
					else
					{
						setSpriteManipulation(player,0);
					}
				}
			}
			else
			{
				playerjumps=0;
				if (playerlostlive==0)
				{
					setSpriteAnim(player,6);
					if (playerdir==1)
					{
						setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						setSpriteManipulation(player,0);						
					}
				}
			}
			if (playerlostlive==0)
			{
				if (jumpspeed>0 && GetIcon(playerXpos/1000+10,playerYpos/1000+23)==MASK_WALKWAY)
				{
					playerjumps=0;
				}
				if (jumpspeed<0 && GetIcon(playerXpos/1000+10,playerYpos/1000+10)==MASK_WALKWAY)
				{
					playerjumps=0;
				}
			}
		}
		else
		{
			playerjumps=0;
		}
	}
	
	/**
	 * Drops up to 4 pixels a tick while neither walkway nor ladder is under the feet (x+10, y+23).
	 * On landing it saves the checkpoint unless the player stands on a death tile.
	 */
	public void FallPlayer()
	{
		if (playerjumps==0 && aufleiter==0 && playerlostlive==0 && playerONlift==0)
		{
			playerfalling=1;
			for (int fp=0;fp<4;fp++)
			{
				if(GetIcon(playerXpos/1000+10,playerYpos/1000+23)!=MASK_WALKWAY && GetIcon(playerXpos/1000+10,playerYpos/1000+23)!=MASK_LADDER) 
				{
					playerYpos+=1000;
					Scroll(8,1000);
					setSpriteAnim(player,7);
					if (playerdir==1)
					{
						setSpriteManipulation(player,DirectGraphics.FLIP_HORIZONTAL);
					}
					else
					{
						setSpriteManipulation(player,0);						
					}
					
				}	
				else
				{
					fp=4;
					if (playerONlift==0 && GetIcon(playerXpos/1000+10,playerYpos/1000+10)!=MASK_DEAD)
					{
						lastplayerxpos=playerXpos;
						lastplayerypos=playerYpos;
						lastscrollx=scrollX;
						lastscrolly=scrollY;
					}
					playerfalling=0;
				}
			}
		}
		else
		{
			playerfalling=0;
		}
	}
	
	/**
	 * The item hops with 250 per tick of gravity from -4000 until the speed reaches 3750. The 31
	 * steps sum to zero, so it rises 30 pixels, returns to its start height and then stays put.
	 */
	public void ExtraJump()
	{

		if(extrajumps==1 && extrajumpspeed<3750)
		{
			extrajumpspeed+=250;
			extraypos+=extrajumpspeed;
			setSpritePos(extra,getSpriteXpos(extra),extraypos/1000);
		}
		
	}
	
	/**
	 * Walks down from the probed cell to the first walkway, steps back up one, and clears every
	 * gate mask going up. It also blanks the layer-two graphics of the two lowest cells and uses
	 * up one key.
	 */
	public void openGate(int xpos, int ypos)
	{
		if (soundopt=="YES")
			PlaySound(3);
		
		while (GetIcon(xpos,ypos)!=MASK_WALKWAY)
		{
			ypos+=16;
		}
		ypos-=16;
		int tempypos=ypos;
		while (GetIcon(xpos,ypos)==MASK_GATE)
		{
			SetIcon(xpos,ypos,(byte)-1,(byte)-1,(byte)0);
			ypos-=16;
		}
		SetIcon(xpos,tempypos,(byte)-1,(byte)0,(byte)-1);
		tempypos-=16;
		SetIcon(xpos,tempypos,(byte)-1,(byte)0,(byte)-1);
		
		DrawIcons(0);
		
		gateblocks=120;
		keys--;
	}
	
	/**
	 * Pans the title map 1 pixel a tick, turning at 0 and at the level width minus 144 pixels. The
	 * exact equality works because the steps are 1000 from 0.
	 */
	public void titelscroll()
	{
		if (scrollX==levelbreite*16000-144000)
		{
			titelscrolldir=1;
		}
		if (scrollX==0)
		{
			titelscrolldir=0;
		}
		
		
		if (titelscrolldir==0)
		{
			Scroll(60,1000);	//right
		}
		else
		{
			Scroll(40,1000);	//left
		}
		
		tileimagebuffer.setClip(0, 0, screenX, screenY);
		tileimagebuffer.drawImage(offimage, softxpos, softypos,  Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Plays a tune once. The hex string becomes bytes, and a decoding failure passes null on to
	 * Sound.
	 */
	public void PlaySound(int tune)
	{
		// The last tone player is released before a new one takes its place.
		if (sound != null)
		{
			sound.release();
		}
		sound = null;
		byte [] music = null;
		
		try
		{
			music = convertHexToBinary( tunes [tune] );
		}
		catch (Exception ex)
		{
			music = null;
		}
		
		sound = new Sound( music , 1 );
		sound.init(music,1);
		sound.play( 1 );
	}

	/**
	 * Needs a prior PlaySound, since sound starts out null.
	 */
	public void StopSound()
	{
		sound.stop();
	}

	/**
	 * Turns each pair of hex digits into one byte; for example, "ff" becomes 255 and is stored as
	 * -1. Odd length, non-hex digits or a leading '-' (which parseInt would accept as a sign)
	 * throw.
	 */
	private static byte[] convertHexToBinary( String hexData ) throws Exception {
		if (hexData.length() % 2 != 0) throw new Exception ("E");
		byte[] binaryData = new byte[hexData.length() / 2];

		for (int i = 0; i < binaryData.length; ++i) {
			String byteStr = hexData.substring(i * 2, i * 2 + 2);
			if (byteStr.charAt(0) == '-') throw new Exception ("E");

			int value;
			try {
				value = Integer.parseInt(byteStr, 16);
			} catch (NumberFormatException e) {
				throw new Exception ("E" + byteStr);
			}
			binaryData[i] = (byte) value;
		}

		return binaryData;
	}
	
	/**
	 * Puts an enemy back behind its closed door. Both halves return to type 120, undrawn until the
	 * right half's wait runs out, and the enemy resets to walking right at 8 and 7 pixels from the
	 * left half.
	 */
	public void ReborneEnemy(int e)
	{
		sprites[e][0]=-99;
		sprites[sprites[e][8]][0]=-99;
		sprites[sprites[e][8]][7]=120;
		sprites[sprites[e][8]+1][0]=-99;
		sprites[sprites[e][8]+1][7]=120;
		sprites[e][7]=200;
		setSpritePos(e,sprites[sprites[e][8]][2]+8,sprites[sprites[e][8]][3]+7);
	}
	
	/**
	 * Starts a 50-tick death animation with no sideways push and an upward bounce. It costs a
	 * life, resets health for the next life and lowers the sword level by 2, to no less than 0.
	 */
	public void PlayerDead()
	{
		playerpower=100;
		playerlostlive=50;
		playerhit=5;
		playerhitdir=3;
		hitrotate=0;
		hitrotatedelay=2;
		playerjumps=1;
		jumpspeed=-5000;
		lives--;
		playerflashing=100;

		if (soundopt=="YES")
			PlaySound(2);

		swordpower=swordpower-2;
		if (swordpower<=0)
			swordpower=0;
	}

	/**
	 * Resets state for a new game; lastlevelnr and lastenemynr at -1 force GetLevelInfo to reload
	 * tiles, map and enemy images.
	 */
	public void resetdata()
	{
		scrollX=0;
		scrollY=0;
		softxpos=0;
		softypos=0;
		jumpspeed=0;
		playerjumps=0;
		lastlevelnr=-1;
		lastenemynr=-1;
		keyuppressed=0;
		playerfalling=0;
		XposOffset=0;
		aufleiter=0;
		explowaiter=0;
		extrajumps=0;
		extrajumpspeed=0;
		extraypos=0;
		keys=0;
		diamant=0;
		playerhit=0;
		playerhitdir=0;
		playerpower=100;
		playerflashing=0;
		playerlostlive=0;
		hitrotate=0;
		hitrotatedelay=0;
		lastplayerxpos=0;
		lastplayerypos=0;
		lastscrollx=0;
		lastscrolly=0;
		exploonly=0;
		firereleased=0;
		playerONlift=0;
		extralife=0;
		swordpower=0;
		energyfound=0;
		levelok=0;
		skycolor=0x234C64 ;
		lives=3; 
		score=0;
		
		for(i=5;i<anzahlsprites;i++)
		{
			killSprite(i);
		}
	}
	
	/**
	 * Applies the item by its frame: 15 key (+25), 16 health refill (+50), 17 coin (+75), 18
	 * yin-yang (+100 and one sword level; the tenth adds a life and 250 more). The item is then
	 * moved off-map and hidden.
	 */
	public void GetExtra()
	{
		if (getSpriteAnim(extra)==15)
		{
			keys++;
			score=score+25;
		}
		
		if (getSpriteAnim(extra)==16)
		{
			energyfound=50;
			score=score+50;
		}

		if (getSpriteAnim(extra)==17)
		{
			score=score+75;
		}
		
		if (getSpriteAnim(extra)==18)
		{
			diamant++;
			swordpower++;
		
		if (diamant==10)
		{
			diamant=0;
			extralife=30;
			
		if (soundopt=="YES")
			PlaySound(3);
		
			lives++;
			score=score+250;
		}
		
			score=score+100;
		}
			setSpritePos(extra,-100,0);
			hideSprite(extra);
	}
	
}
