/*
 * Runs the main menu overlay: a sliding panel that shows a main list, level-1 sub-lists (battle,
 * shop and profile) and level-2 mode lists. initLabels fills the static label tables and the row
 * numbers that link main-menu rows to actions. It must run before the constructor, whose openMenu
 * call reads labels. Each frame, update advances the slide animation and smooth scroll, while
 * handleInput moves the selection, drags the list or starts a close. When a confirming close ends,
 * update dispatches on currentMenu, subMenu and selectedIndex to open a deeper list, enter another
 * screen or send a Messenger request behind a waiting dialog. While busy is set, paint draws only
 * the background; onShow and resetOpening clear it.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;


import javax.microedition.lcdui.Graphics;

public final class GameMenu extends Overlay {

	public static GameMenu instance;
	
	// item đang được chọn
	private int selectedIndex = 0;
	
	/**
	 * Row numbers of main-menu entries, set by initLabels. update compares selectedIndex with them
	 * to pick an action, and menuIdxB and menuIdxF also index menuLabels.
	 */
	private static byte menuIdxB;
	
	public static byte menuIdxC;
	
	private static byte menuIdxD, menuIdxE, menuIdxF, menuIdxG;
	
	public static byte menuIdxH;
	
	public static String titleEvent = "SỰ KIỆN", titleSecond, titleThird;
	
	private int panelX;
	
	/**
	 * Panel extent passed to drawPanel. Opening raises it to maxSlide, starting from 50 after
	 * resetOpening or from 38 after a close; closing lowers it to 38.
	 */
	private int slideOffset;
	
	private int maxSlide;
  
	public static String[] labels;
		
	/**
	 * 0 is the main list, 1 a sub-list and 2 a mode list. It is static, so its value outlives any
	 * one instance.
	 */
	private static int currentMenu;
	
	/**
	 * Main row whose sub-list is open. It keeps that value while a level-2 list is shown, so paint
	 * and the dispatch can tell which mode table is in use.
	 */
	private static int subMenu;
	
	public static boolean pendingReset;
	
	private MenuItem menuMain;
	
	private MenuItem menuAlt;
	
	private int itemHeight;
	
	private int panelTop;
  
	private int visibleRows;

	/**
	 * A single offset/step pair shared by every main-menu label wider than 85 px, so all such
	 * labels move together.
	 */
	private ScrollState shakeState = new ScrollState(0, 1);

	private boolean closing = false;
	private boolean opening = false;
	/**
	 * When true, the end of the close acts on the selection; when false, the menu steps back one
	 * level instead.
	 */
	private boolean closeArg;


  	/**
  	 * Height of the list clip. It follows slideOffset minus 30 while animating and is 0 while the
  	 * panel is closed.
  	 */
  	private int clipHeight;
    /**
     * Trạng thái của cơ chế scroll list
     */
    
    private boolean scrollSaved = false;
    /**
     * Scroll position đã lưu (dùng để tính toán scroll khi hold)
     */
    private int savedScroll = 0;
    /**
     * Vị trí scroll đích (target)
     */
    private int targetScroll;
    /**
     * Vị trí scroll hiện tại
     */
    private int scrollPos;
    /**
     * Vận tốc di chuyển của scroll
     */
    private int scrollVelocity;
    /**
     * Khoảng cách cần di chuyển để đạt target
     */
    private int scrollDelta;
    /**
     * Giới hạn tối đa của scroll
     */
    private int maxScroll;
    /**
     * Chiều rộng của từng item trong menu
     */
    private int itemWidth;

	
	/**
	 * Khởi tạo nhãn của menu chính và các menu phụ.
	 * @param i Chế độ của menu chính (0 hoặc 1).
	 */
	public static void initLabels(int i) {
		// Mode 1 puts menuIdxH on row 2 and leaves menuIdxC as it was, so both can equal 2; mode 0
		// takes menuIdxH off the menu.
		if (i == 0) {
			menuIdxB =1; menuIdxC =2; menuIdxD =3; menuIdxE =4; menuIdxF =5; menuIdxG =6; menuIdxH =-1;
			labels = (new String[] {DateUtil.battleMenuText(), DateUtil.shopMenuText(), DateUtil.introMenuText(), DateUtil.giftCodeMenuText(), DateUtil.joinMenuText(), DateUtil.profileMenuText(), DateUtil.extraMenuText()});
		}
		if (i == 1) {
			menuIdxB =1; menuIdxH =2; menuIdxD =3; menuIdxE =4; menuIdxF =5; menuIdxG =6;
			labels = (new String[] {DateUtil.battleMenuText(), DateUtil.shopMenuText(), "", DateUtil.giftCodeMenuText(), DateUtil.joinMenuText(), DateUtil.profileMenuText(), DateUtil.extraMenuText()});
		}

		// Battle sub-list, opened from main row 0 as subMenu 0.
		menuLabels[0] = (new String[] {DateUtil.modeListText(), DateUtil.quickPlayText(), 
				DateUtil.characterText(), DateUtil.roomListText(), DateUtil.assetsText(), DateUtil.shopPlayText(), DateUtil.playExtraText()});

		// Profile sub-list, stored at menuIdxF, which is 5 in both modes.
		menuLabels[menuIdxF] = (new String[] {DateUtil.profileModesText(), DateUtil.profileDataText(),
				DateUtil.itemListText(), DateUtil.itemPageText(), "BẢN THÂN", DateUtil.profileExtraText(), DateUtil.profileInputText()});

		// Battle mode list. The level-2 dispatch sends selectedIndex - 1, so row 0 sends -1, row 1
		// sends 0 and row 2 ("1 VS 1") sends 1.
		menuLabels[6] = (new String[] {DateUtil.anyModeText(), DateUtil.defaultModeText(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", DateUtil.extraModeText()});
		// Slot 7 is the ranking's mode list (profile row 0): its rows are the same modes.
		menuLabels[7] = menuLabels[6];

		// Shop sub-list, stored at menuIdxB, which is 1 in both modes.
		menuLabels[menuIdxB] = (new String[] {DateUtil.shopItemsText(), DateUtil.shopListText(), DateUtil.shopPageText(), DateUtil.shopCategoryText()});
		
		TangFx.menu();
	}
	
	/**
	 * initLabels fills slots 0, 1, 5, 6 and 7 only; slots 2 to 4 stay null.
	 */
	public static String[][] menuLabels = new String[8][];

	
	/**
	 * Constructor chính của lớp GameMenu. Dùng để khởi tạo menu chính.
	 * - Mở menu và thiết lập các mục cho menu chính, menu phụ.
	 */
	public GameMenu() {
		// openMenu reads labels.length, so initLabels must already have run.
		currentMenu = 0; subMenu = 0;
		openMenu(currentMenu, subMenu);
		LinkAction linkAction = new LinkAction(this, 0);
		
		// menuAlt is the centre command at level 0 and menuMain at level 1; openMenu switches
		// between them.
		menuMain = new MenuItem(DateUtil.subMenuCommandText(), new SubMenuAction(this));
		menuAlt = new MenuItem(DateUtil.mainMenuCommandText(), new MainMenuAction(this));
		leftCommand = new MenuItem(DateUtil.linkCommandText(), linkAction);
		rightCommand = new MenuItem("", new LinkAction(this, 1));
	    centerCommand = menuAlt;
		
	    // Parts set B is built only when the flag for the player's dir is set. paint picks
	    // partsB under the same test.
	    Character player; (player = TerrainMidlet.network).buildPartsA();
	    if (TerrainMidlet.flags[player.dir]) player.buildPartsB();
		commandsEnabled = true;
		
		// Row pitch. Every row y is panelTop + row * itemHeight, and layoutMenu divides by it.
		if (Game.touchScreen) 
			itemHeight = 32; else itemHeight = 20;
	}
	
	/**
	 * One centre x per row of the current list. Its length is the row count that bounds selection,
	 * taps and scrolling.
	 */
	private static int[] itemPositions;

  
	/**
	 * Tính toán các thông số vị trí và kích thước của menu.
	 */
    private void layoutMenu() {
      panelTop = CostumeFx.menuS(Game.touchScreen ? 80: (Game.height >> 1) -10);
      panelX = panelTop -25;
      // The non-touch row count comes from the content height. On touch screens it is replaced by
      // the space below panelTop and above the command bar.
      visibleRows = (Game.contentHeight -20) / itemHeight;
      if (Game.touchScreen) visibleRows = (Game.height -panelTop-barHeight -10) / itemHeight;
      if (visibleRows >= itemPositions.length) visibleRows = itemPositions.length;
      // Example without touch: 7 rows of 20 give 35 + 140 = 175, which is capped to 154.
      maxSlide = 35 +visibleRows * itemHeight;
      if (maxSlide >  (Game.touchScreen ? Game.height -barHeight +15 -panelTop:154)) 
    	maxSlide = Game.touchScreen ? Game.height -barHeight +15 -panelTop:154;
        }
	
	
	/**
	 * Tính lại bố cục, bắt đầu hiệu ứng mở rồi hiển thị menu.
	 */
	public final void onShow() {
		Menu.shown=true; busy = false;
			layoutMenu();
			resetOpening();
			super.onShow();
	}
	
	
    /**
     * Mở một menu cụ thể dựa trên mục đã chọn.
     * @param level cấp độ menu
     * @param index chỉ số của mục được chọn
     */
    private void openMenu(int level, int index) {
      // Levels 1 and 2 both size from menuLabels[index]; level 2 is opened with 6 or 7.
      if (level == 0) {
    	itemPositions  = new int[labels.length];
      } else if (level == 1) {
    	itemPositions  = new int[menuLabels[index].length];
      } else if (level == 2) {
    	itemPositions  = new int[menuLabels[index].length];
      }
      currentMenu = level;
      // Every row is centred on the screen; paint draws these labels with anchor 2.
      for (int row = 0; row < itemPositions.length; row++) {
        itemPositions[row] = Game.width >> 1;
      }
      
      // Level 2 changes neither selectedIndex nor subMenu. It is opened only from row 0 of a
      // sub-list, so row 0 stays selected and subMenu still names that sub-list.
      if (level == 0) {
        // When stepping back from a sub-list, index is subMenu, so the main row that opened it is
        // selected again.
        selectedIndex = index;
        scrollToRow(selectedIndex, itemPositions.length);
        centerCommand = menuAlt;
      } else if (level == 1) {
        subMenu = index;
        selectedIndex = 0;
        // Passing two more rows than the list has moves the scroll limit two rows further down.
        scrollToRow(selectedIndex, itemPositions.length + 2);
        centerCommand = menuMain;
      }
      // Scroll range is the list bottom minus the usable height. Example: panelTop 150, 7 rows of
      // 20, height 320, barHeight 20 gives 290 - 270 = 20. A negative result means the list fits.
      byte margin =30; if (Game.touchScreen) 
    	  maxScroll = panelTop + itemPositions.length * itemHeight 
    	  - (Game.height - margin - Overlay.barHeight - (byte)5);
      else maxScroll = panelTop + itemPositions.length * itemHeight 
    	  - (Game.height - margin - Overlay.barHeight - (byte)0);
    }
    

	public static boolean shopOpen = false;
  
    /**
     * Đặt lại menu khi mở và làm cho menu mở lại.
     */
	public void resetOpening() {
		busy = false;
		opening = true;
		slideOffset = 50;
		// Recomputed because onShow calls layoutMenu first, which may change panelTop.
		byte margin =30; if (Game.touchScreen) 
	    	  maxScroll = panelTop + itemPositions.length * itemHeight 
	    	  - (Game.height - margin - Overlay.barHeight - (byte)5);
	      else maxScroll = panelTop + itemPositions.length * itemHeight 
	    	  - (Game.height - margin - Overlay.barHeight - (byte)0);
	}

	/**
	 * Only sets flags; the close animation and any action run later in update.
	 */
	public void startClose(boolean arg) {
		busy = false;
		closing = true;
		closeArg = arg;
	}
	
	/**
	 * Update hiệu ứng đóng/mở menu và cập nhật trạng thái menu.
	 */
	public void update() {
		Screen.frameCount +=3;
		GameScreen.effects.update();
        // Scroll easing runs every frame, even while the panel slides.
        smoothScroll();
		Scenery.tick(); Scenery.animate(); 
      if (opening) {
		  // Opening caps the visible rows at 6, which also sets the full clip height.
		  if (visibleRows >6) visibleRows=6;

		  int fullHeight = visibleRows * itemHeight;
		  // Example: maxSlide 154 adds 38 per frame. From 50 that gives 88 (clip 58), then 126
		  // (clip 96), then 164, which clamps to 154 with the full 6 × 20 = 120 clip. That is
		  // three frames.
		  slideOffset += maxSlide / 4;
          clipHeight = slideOffset - 30;
          if (clipHeight > fullHeight) clipHeight = fullHeight;
          if (slideOffset > maxSlide) {
            slideOffset = maxSlide; clipHeight = fullHeight; opening = false; }
        }
      if (closing) {
        // Example from 154: 116 (clip 86), 78 (clip 48), 40 (clip 10, shown as 0), then 2, which
        // is below 38 and ends the close on the fourth frame.
        slideOffset -= maxSlide / 4;
        clipHeight = slideOffset - 30;
        if (clipHeight < 40) clipHeight = 0;
        if (slideOffset < 38) {
          slideOffset = 38; clipHeight = 0;
          if (closeArg) {
        	  // Setting busy means another screen or a server request takes over. The panel then
        	  // stays closed, and paint draws only the background.
        	  if (currentMenu == 0) {
            	// Rows 0 and menuIdxB open their sub-list with the row as subMenu. busy stays
            	// false, so the panel slides open again.
            	if (selectedIndex==0) { busy = false; openMenu(1, selectedIndex); }
        	    else if (selectedIndex==menuIdxB) { busy = false; openMenu(1, selectedIndex); }
        	    else if (selectedIndex==menuIdxD) {
        	    	busy = true; QuaFx.moMaQua(Messenger.getInstance(), (byte)0, "");
        	    	} else if (selectedIndex==menuIdxH) { HiddenItemScreen.instance.onShow(); }
        	    else if (selectedIndex==menuIdxC) { busy = true; 
            	  	QuaFx.gioiThieu(DateUtil.introText(), new IntroAction(this));}
        	    else if (selectedIndex==menuIdxE) { busy = true;
	        	    // The battle request is sent only when the player's frame is positive;
	        	    // otherwise a notice is shown.
	        	    Character player; if ((player = TerrainMidlet.network).frame > 0) {
	        	      Messenger.getInstance().requestBattle(player.frame); RequestState.mainMenuRequest = true; }
	        	    else Game.showMessage(DateUtil.joinUnavailableText(), new NoticeAction(this));
        	    	}
        	    else if (selectedIndex==menuIdxF) { openMenu(1, selectedIndex); }
        	    else if (selectedIndex==menuIdxG) { busy = true;
        	        // Created on first use and reused afterwards.
        	        if (ExtraScreen.instance == null)
        	          ExtraScreen.instance = new ExtraScreen();
                    ExtraScreen.instance.onShow();
        	    	}
            } else if (currentMenu == 1) {
            	// busy is set before the switch; only case 0 clears it, because it stays inside
            	// this menu.
            	if (subMenu==0) {
            		busy = true;
  	        	  switch (selectedIndex) {
  	          // Opens the mode list from table 6. subMenu stays 0, which paint and the level-2
  	          // branch rely on.
  	          case 0: busy = false; openMenu(2, 6); break;
  	          // The request goes out first, then the cancelable waiting dialog hides the panel.
  	          case 1: Messenger.getInstance().requestQuickPlay();
  	        	  Game.showCancelableWaiting(DateUtil.waitingText()); break;
  	          case 2: CharacterSelectScreen.instance.enter(this); break;
  	          // pendingReset is set together with the room-list request.
  	          case 3: busy = true; pendingReset=true;
  	        	  	Messenger.getInstance().requestRoomList();
  	        	  	Game.showWaiting(DateUtil.waitingText()); break;
  	          case 4:busy = true; 
  	        	Assets.instance.prepare(); 
  	        	Assets.instance.enter(this); 
  	        	break;
  	          case 5: GameScreen.menuLaunched = true;
  	        	shopOpen = true;
	        	Messenger.getInstance().requestShop();
	        	Game.showWaiting(DateUtil.waitingText()); break;
  	          case 6:
  	            if (BattleExtraScreen.instance == null) {
  	                BattleExtraScreen.instance = new BattleExtraScreen();
  	              }
  	        	BattleExtraScreen.instance.enter(instance);
  	        	break;
  	          }
            } else if (subMenu==menuIdxF) { busy = true;
            	// Called for every profile row before the switch, including row 0, which stays in
            	// the menu.
            	TangFx.chonMenu(selectedIndex);
        	  switch (selectedIndex) {
        	  // Opens the ranking mode list from table 7 with busy cleared, so the panel reopens
        	  // on it.
        	  case 0: busy = false; openMenu(2, 7); break;
        	  case 1: Messenger.getInstance().requestProfileData();
        	  	Game.showCancelableWaiting(DateUtil.waitingText()); break;
        	  case 2: RequestState.mainMenuRequest = false; 
		  		Game.showWaiting(DateUtil.waitingText());
		  		Messenger.getInstance().requestItemList((byte)0);  break;
        	  case 3:
        		  if (io.instance == null) 
        			  io.instance = new io();
                  Messenger.getInstance().requestItemPage((byte)0, (byte)-1);
            	  Game.showWaiting(DateUtil.waitingText()); break;
        	  case 4: 
        			  Messenger.getInstance().requestPlayerInfo(TerrainMidlet.network.index); 
            	Game.showWaiting(DateUtil.waitingText()); break;
        	  case 5: ProfileExtraScreen.instance.enter(this); break;
        	  // values holds the title, label and hint texts. widgets is three empty slots handed
        	  // to InputConfirmAction with them.
        	  case 6: String widgets[], values[]; widgets=new String[3]; (values=new String[3])[0]=DateUtil.inputTitleText();
	        	  		values[1]=DateUtil.inputLabelText(); values[2]=DateUtil.inputHintText();
  		    			Game.inputDialog.show(values[0], new InputConfirmAction(this, widgets, values), new NoticeAction(this), 2);
	        		Game.currentDialog = Game.inputDialog;
	        		break;
        	  }
            } else if (currentMenu==menuIdxB) {
            	// Here currentMenu is 1 and subMenu is neither 0 nor menuIdxF. Because menuIdxB is
            	// 1, this test holds, so the shop sub-list lands here.
            	busy = true;
	        	  switch (selectedIndex) {
	        	  case 0:busy = true;
    	        	  if(ShopScreen2.instance == null)
    	        		  ShopScreen2.instance=new ShopScreen2();
    	        	ShopScreen2.reset();ShopScreen2.instance.enter(this); break;
  	        	  case 1: 
  		        	busy = true; Messenger.getInstance().requestShopList();
  		        	Game.showWaiting(DateUtil.waitingText()); break;
  	        	  case 2: 
  		        	busy = true; Messenger.getInstance().requestShopPage((byte)0,(byte)-1,(byte)-1,(byte)-1);
  		        	Game.showWaiting(DateUtil.waitingText()); break;
  	        	  case 3:
	  		        	busy = true; Messenger.getInstance().requestShopCategory((byte)0,(byte)-1,(byte)-1);
	  		        	Game.showWaiting(DateUtil.waitingText()); break;
	        	  }
              }
        	  } else if (currentMenu == 2) {
        		  busy = true; byte mode;
            	  if (subMenu==0) { 
            		  // Row 0 sends -1 and row 1 sends 0; see the mode table in initLabels.
            		  Messenger.getInstance().requestBattle(mode = (byte) (selectedIndex-1));
            		  Game.showCancelableWaiting(DateUtil.waitingText());
	            } else if (subMenu==menuIdxF) {   
	            	// Unlike the battle mode list, this branch shows no waiting dialog.
	            	Messenger.getInstance().requestProfileMode((byte) selectedIndex, 0);
	            }
            	  }
        	  // The row count may have changed, so visibleRows, maxSlide and panelTop are
        	  // recomputed.
        	  layoutMenu();
          } else {
        	  // Level 2 returns to its sub-list with row 0 selected. Level 1 returns to level 0
        	  // and reselects row subMenu. Level 0 stays at level 0.
        	  int prev; if ((prev = currentMenu -1) < 0) prev = 0;
        	  openMenu(prev, subMenu); layoutMenu();
          }
          closing = false;
          // The reopen starts from slideOffset 38, not from the 50 used by resetOpening.
          if (!busy) opening = true;
        }
      }
	}

	
	/**
	 * Đóng menu và thực hiện mục đang chọn.
	 */
	protected void onFire() {
      // Confirming goes through the close animation; update runs the selected action when it ends.
      startClose(true);
      }
	
	
	/**
	 * Bắt đầu một trận đánh.
	 * @param i Tham số truyền cho GameScreen.
	 * @param statVals1 Các chỉ số gán cho hai nhân vật.
	 */
	public static void startBattle(byte i, short levelIndex1a[], short levelIndex2a[], 
			short levelIndex3a[], short statVals1[]) {
		// The player list is cleared and refilled with exactly two characters before
		// GameScreen.setup and Battlefield.init are called.
		Fonts.instance.players.removeAllElements();
		Character player; (player = new Character()).name = "";
        player.dir = TerrainMidlet.network.dir; player.exp = 1;  player.copyBaseValues();
        // statVals1 needs at least 5 entries. Both characters get the same five values in the
        // player's dir row.
        for (int slot=0; slot<5; slot++) 
        	player.skillLevels[player.dir][slot] = statVals1[slot];
        player.buildPartsA();
        Fonts.instance.players.addElement(player);
        Character enemy; (enemy = new Character()).name = "Enemy";
        enemy.dir = TerrainMidlet.network.dir; enemy.exp = 1; enemy.copyBaseValues();
        for (int slot=0; slot<5; slot++) 
        	enemy.skillLevels[enemy.dir][slot] = statVals1[slot];
        enemy.buildPartsA();
        Fonts.instance.players.addElement(enemy);

      // The game screen is created on first use and reused afterwards.
      if (GameScreen.instance == null)
    	  GameScreen.instance = new GameScreen();
			GameScreen.instance.setup(i, levelIndex1a, levelIndex2a, levelIndex3a, 0);
      GameScreen.instance.onShow();
      GameScreen.menuLaunched = true;
	    GameScreen.turnTimer.start(0);
	    // Battlefield.init runs before fighters[0] is read, so the fields set next apply to the
	    // fighters it sets up.
	    Battlefield.init((byte) 0);
	    Battlefield.fighters[0].isBot = false;
	    Battlefield.fighters[0].x = Fonts.spawnX();
	    GameScreen.elapsed = 0;
	    Battlefield.fighters[0].angle = 70;
	    GameScreen.turnIndex = 0;
	}

	/**
	 * Mở màn hình ShopScreen.
	 * - Nếu chưa có instance của ShopScreen, sẽ tạo mới.
	 */
	public void openSettings() {
		// ShopScreen is created on first use and reused afterwards.
		if (ShopScreen.instance == null) {
			ShopScreen.instance = new ShopScreen();
		}
		ShopScreen.instance.enter(this);
	}
	
	/**
	 * Cập nhật vị trí của menu scroll (dùng khi kéo menu).
	 */
	public void smoothScroll() {
      // Moves a quarter of the gap per frame, counted in sixteenths. Example: pos 0, target 100
      // gives a delta of 400 and a step of 25, so pos is 25. The next delta is 300, so the step is
      // 18 and 12 sixteenths are carried over.
      if (scrollPos != targetScroll) {
        int k = 2;
        scrollDelta = targetScroll - scrollPos << k;
        scrollVelocity += scrollDelta;
        scrollPos += scrollVelocity >> 4;
        // Keeps the remainder. Since v equals 16 * (v >> 4) + (v & 15) for negative v as well,
        // upward scrolls carry correctly and even a 1-pixel gap closes after a few frames.
        scrollVelocity &= 15;
      }
    }
  
	
  	/**
  	 * Vẽ menu.
  	 * @param g đối tượng Graphics dùng để vẽ.
  	 */
  	public void paint(Graphics g) {
  	    Background.paintBack(g);
  	    Background.paintFront(g);
  	    Scenery.paint(g);
  	    super.paint(g);
  	    
  	    // While another screen or a request owns the display, only the background is drawn.
  	    if (busy) return;
  	    
  	    Overlay.drawPanel(g, panelX, 3, slideOffset, 0);
  	    FontDraw.smallFont.drawString(g, "2.5.0", Game.width-2, 2, 1);
  	    
  	    if (currentMenu == 1 || currentMenu == 2) {
	    	int y0=0, cx=Game.width /2;
	  	    // y0 is the top of the header block: mid-screen minus 80 without touch, or
	  	    // CostumeFx.menuH(10) with touch.
	  	    if (!Game.touchScreen) {
	  	  	    int y = Game.height /2 - 80;
    		    y0 = y;
	  	    	cx = Game.width >> 1;
	  	    } else {
	  	    	cx = Game.width >> 1; y0 = CostumeFx.menuH(10);
	  	    }
  	    	// The player header appears only for subMenu 0, which includes the battle mode list,
  	    	// and only on screens at least 200 px wide.
  	    	if (subMenu == 0) { if (Game.width >=200) {
  	    		NvMoiFx.hangSanh(g, TerrainMidlet.network.levelIndex, cx-60, y0+5, 17);
  	    		Character player; ItemSet parts;
  	    		// Uses the same flag test as the constructor, so the parts set built there is the
  	    		// one drawn.
  	    		if (TerrainMidlet.flags[(player=TerrainMidlet.network).dir]) parts = player.partsB;
	    	  	else parts = player.partsA;
  	    		// Swaps the animation frame as the tick count mod 5 changes: values 0 to 2 give
  	    		// frame 4 and values 3 to 4 give frame 5.
  	    		Fighter.draw(g, player.dir, Game.tick %5<=2 ? 4 : 5, cx-60, y0+40, 0, parts);
  	    		int x = cx-30 -10;
	  	    		FontDraw.smallFont.drawString(g, DateUtil.nameLabelText() + ": " + TerrainMidlet.network.name,
	  	    													x, y0 -20, 0);
	  	    		g.drawImage(Overlay.statIcon, x, y0 -2, 0);
	  	    		FontDraw.smallFont.drawString(g, String.valueOf(player.speed), x+20, y0, 0);
	  	    		FontDraw.smallFont.drawString(g, "Level: " + TerrainMidlet.network.exp,
	  	    				x, y0 +14, 0);
	  	    		FontDraw.smallFont.drawString(g, TienFx.aLuong(new StringBuffer(TienFx.sXu(TerrainMidlet.network.posX))
		  	    	    		.append(DateUtil.xuUnit()).append(" - "), TerrainMidlet.network.posY).append(" ").append(DateUtil.luongUnit()).toString(),
	  	    				x, y0 +28, 0);
	  	    		}
  	    		}
	  	  // Without touch, the heading is the main-menu label of the open sub-list.
	  	  if (!Game.touchScreen) FontDraw.mainFont.drawString(g, labels[subMenu], Game.width >> 1, 5, 2);
  	        }
      
      itemWidth = 152;
   int panelLeft = Game.width / 2 - itemWidth / 2;
   // The clip grows with clipHeight, so rows appear as the panel slides open.
   g.setClip(panelLeft +5, panelTop, itemWidth -10, clipHeight);
   // Everything drawn after this, highlight included, moves up by the scroll position.
   g.translate(0, -scrollPos);
   byte offsetY= (byte)(Game.touchScreen ?5: 0);
   // The highlight is hidden during the close, so only the bare rows shrink away.
   if (!closing) {
	 g.setColor(0x337dff);
     g.fillRect(panelLeft, panelTop + selectedIndex * itemHeight +offsetY, itemWidth, 22);
     int selectY = panelTop + selectedIndex * itemHeight +offsetY;
     g.drawImage(GameScreen.selectImage, panelLeft, selectY, 0);
     // Transform 3 is Sprite.TRANS_ROT180 and anchor 24 is RIGHT|TOP, so the left cap is drawn
     // turned around with its right edge at the panel's right side.
     g.drawRegion(GameScreen.selectImage, 0, 0, 14, 21, 3, panelLeft + itemWidth, selectY, 24);
      }

      for (int row = 0; row < itemPositions.length; row++) {  
        if (currentMenu == 0) {
          String label = labels[row];
          int labelW; 
          // nhãn dài hơn 85px thì chạy qua lại
          if ((labelW = FontDraw.mainFont.stringWidth(label)) > 85) {
            // Example: a 100 px label gives maxOffset 15. The offset rises to 6, then falls until
            // its magnitude passes 15, then rises again.
            int maxOffset = labelW - 85;
            shakeState.offset = shakeState.offset + shakeState.step;
            // Moving left, it turns back once the offset passes -maxOffset; moving right, it turns
            // back past 5.
            if (shakeState.step == -1 && Math.abs(shakeState.offset) > maxOffset)
              shakeState.step = -shakeState.step; 
            if (shakeState.step == 1 && shakeState.offset > 5)
              shakeState.step = -shakeState.step;
          } int cx = shakeState.offset;
          // Short labels stay centred on itemPositions; long ones are drawn left-anchored from
          // panelLeft + 8 plus the shared offset.
          FontDraw.mainFont.drawString(g, labels[row], 
        		  labelW <= 85 ? itemPositions[row] : (panelLeft + 8 + cx), 
        		  panelTop + row * itemHeight +offsetY,
        		  labelW <= 85 ? 2 : 0);
        } else if (currentMenu == 1) {
            FontDraw.mainFont.drawString(g, menuLabels[subMenu][row], 
          		  itemPositions[row], 
          		  panelTop + row * itemHeight +offsetY,
          		  2);
	        } else if (currentMenu == 2) {
	        	  // Level 2 picks table 6 for the battle sub-list and table 7 for the profile
	        	  // sub-list.
	        	  if (subMenu==0) 
	        		FontDraw.mainFont.drawString(g, menuLabels[6][row], 
	            		  itemPositions[row], 
	            		  panelTop + row * itemHeight +offsetY,
	            		  2);
	        	  if (subMenu==menuIdxF) 
	        		FontDraw.mainFont.drawString(g, menuLabels[7][row], 
	            		  itemPositions[row], 
	            		  panelTop + row * itemHeight +offsetY,
	            		  2);
	        	} 
        }
      if (TerrainMidlet.network.power != 0) Overlay.drawNotice(g);
  	}

  	/**
  	 * Xử lý phím điều khiển và chạm.
  	 */
  	public void handleInput() {
      // Input is ignored while the panel is sliding.
      if (!opening && !closing) {
        
        boolean direction = false;
        // Each key flag is cleared on use, so one press moves one row. The selection wraps from
        // row 0 to the last row and back.
        if (Game.keys[2]) {
        	Game.keys[2] = false;
          direction = true;
          selectedIndex = (selectedIndex - 1 >= 0) 
        		  ? selectedIndex - 1 : itemPositions.length - 1;
        	} else if (Game.keys[8]) {
          direction = true;
          Game.keys[8] = false;
          selectedIndex = (selectedIndex + 1 <= itemPositions.length - 1) 
        		 ? selectedIndex + 1 : 0;
        }
        // The scroll position at the first drag frame is stored. Dragging the finger up raises
        // targetScroll by the distance moved.
        if (Game.dragging) {
        	if (!scrollSaved) {
	            savedScroll = scrollPos;
	            scrollSaved = true;
	          }
        	targetScroll = savedScroll + (Game.pointerStartY - Game.pointerY);
        	// If the list fits, maxScroll is negative; the next check then lifts the target to 0.
        	if (targetScroll > maxScroll) targetScroll = maxScroll;
        	if (targetScroll < 0) targetScroll = 0;
	    } if (Game.pointerReleased) {
	    	scrollSaved = false;
        // A release within 10 px of the press counts as a tap, and only taps inside the visible
        // rows select anything.
        if (Math.abs(Game.pointerStartY - Game.pointerY) < 10) {
        	if (Game.pointerIn(0, panelTop, Game.width, visibleRows * itemHeight)) {
	        	int oldScroll;
	        	// Example: pointerY 150, panelTop 80, scrollPos 0 and itemHeight 32 give row 70 /
	        	// 32 = 2.
	        	if ((oldScroll = (Game.pointerY - panelTop + scrollPos) / itemHeight) < 0)
	        		oldScroll = 0;
	        	if (oldScroll > itemPositions.length - 1)
	        		oldScroll = itemPositions.length - 1;
	        	// The first tap selects a row; a second tap on the selected row confirms it
	        	// through startClose(true).
	        	if (selectedIndex != oldScroll)
	        		selectedIndex = oldScroll;
	        	else startClose(true);
        		} 
        	}
	      }
        // Only key moves re-aim the scroll; taps and drags leave the target as it is.
        if (direction) scrollToRow(selectedIndex, itemPositions.length);
        super.handleInput();
        Overlay.reset();
      }
  	}

  	/**
  	 * Cuộn đến hàng chỉ định.
  	 * @param targetRow Chỉ số của hàng cần cuộn tới.
  	 * @param row Tổng số hàng trong menu.
  	 */
  	private void scrollToRow(int targetRow, int row) {
      // Aims to put the row at mid-clip. Example: itemHeight 20, clip 120, 6 visible rows, 7 rows:
      // row 5 gives 100 - 60 = 40, capped to 140 - 120 = 20.
      this.targetScroll = targetRow * itemHeight - clipHeight / 2;
      if (Game.touchScreen) if (targetRow != 0) this.targetScroll += 10;
      int visibleHeight = visibleRows * itemHeight;
      // The cap keeps the last page full; the floor of 0 covers lists shorter than the visible
      // area.
      if (this.targetScroll > row * itemHeight - visibleHeight)
        this.targetScroll = row * itemHeight - visibleHeight;
      if (this.targetScroll < 0) this.targetScroll = 0; 
    }
	
	/**
	 * The two link helpers differ only in the second argument passed to QuaFx.moLink; the menu
	 * argument is not used.
	 */
	static void openLinkA(GameMenu menu, String url) {
		QuaFx.moLink(url, 0); 
	}
	
	static void openLinkB(GameMenu menu, String url) {
		QuaFx.moLink(url, 1); 
	}
}
