/*
 * Runs the title menu as a small state machine keyed by screenState. onEnter loads assets over
 * several frames, update moves the particles and counters and builds the new game, render draws
 * the background, the scrolling menu label and the panel for the current state, and onKey moves
 * between states. Keys set menuIndex and the scroll flags, render reads them through drawTiles,
 * and update clears them once tick reaches 3. Starting or loading a game rebuilds the shared
 * static heroAnimations and passes control to screen 4 through the canvas.
 */
package unnamed;

import controller.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主菜单界面
 * 包含: 开始游戏、读取记录、QQ游戏中心、游戏设置、帮助、关于、退出游戏
 */
public final class MainMenuScreen extends Screen{
	/**
	 * onKey and render branch on this value; render draws the framed panel for every state except
	 * 8, and in 888 the value is replaced after each key by recommendScreen.getResult().
	 */
	private int screenState=0;	// 界面状态: 8=主菜单, 3=游戏设置, 4=帮助, 5=关于, 6=退出确认, 7=读取存档, 888=精彩推荐, 999=QQ游戏中心
	
	/**
	 * Slots 1 and 5 to 9 are never loaded and stay null; release clears all ten.
	 */
	private Image[] menuImages=null;	// 菜单图片数组: [0]主背景 [2]箭头 [3]菜单项文字 [4]粒子
	/**
	 * Help and about both fill this vector, and it is emptied each time either one opens, so
	 * pageCount always matches the text opened last.
	 */
	private Vector helpLines=new Vector();	// 帮助/关于 文本行
	
	/**
	 * onKey only acts on 0 and 2; any other value reaches the default branch and ignores keys.
	 */
	private int recordState=0;	// 存档子状态: 0=选择存档位置 2=确认读取
	/**
	 * Ranges 0 to 6 and wraps in onKey; it also picks the 13-pixel row of the text strip image
	 * that drawIcon and drawTiles show.
	 */
	private int menuIndex=0;	// 当前菜单项索引
	private String confirmText="";	// 确认提示文本
	
	/**
	 * Static, so the heroes outlive this screen; each rebuild disposes the three old entries
	 * before allocating new ones.
	 */
	public static Hero[] heroAnimations=null;	// 英雄动画数组
	
	public Obstacle[] particles=new Obstacle[10];	// 背景粒子特效
	/**
	 * Keys reset it to 0, after which update counts 1 to 12 and then wraps back to 1; drawTiles
	 * uses it to shift each scanline.
	 */
	public int animFrame=0;	// 菜单动画帧
	/**
	 * While true, main-menu keys are ignored and the particles reset every frame until update
	 * starts the game at tick 12.
	 */
	public boolean newGameStarted=false;	// 是否已点击开始游戏
	public boolean menuScrolling=false;	// 菜单是否正在滚动
	public int scrollDirection=1;	// 滚动方向: 1=向下 -1=向上
	public DownloadScreen recommendScreen=null;	// 精彩推荐界面
	
	public int recordIndex=0;	// 当前选中的存档位置
	public int pageIndex=0;		// 帮助/关于 当前页码
	public int pageCount=0;		// 帮助/关于 总页数
	/**
	 * Key actions set it to 0 so the tick == 3 and tick == 12 checks in update fire a fixed number
	 * of frames later; update wraps it to 0 past 100000.
	 */
	private int tick=0;			// 全局计时器
	
	public static String[] helpTexts=new String[] {
		"\u5267\u60c5\u4ecb\u7ecd\uff1a",
		"\u5c01\u5929\u65cf\u4eba\u695a\u51cc\u5929\u524d\u5f80\u53e4\u4ed9\u4eba\u7684\u9057\u8ff9<\u51cc\u9704\u4ed9\u9619>\u8ba8\u4f10\u5371\u5bb3\u82cd\u751f\u7684\u5996\u738b\uff0c\u5728\u80dc\u5229\u4e4b\u540e\u5374\u88ab\u672a\u5a5a\u59bb\u60dc\u96ea\u4e0e\u695a\u51cc\u5929\u7684\u5144\u957f\u695a\u8427\u7136\u8054\u624b\u80cc\u53db\u843d\u5f97\u4fee\u4e3a\u5c3d\u5931\uff0c\u8fd9\u5176\u4e2d\u662f\u5426\u6709\u7740\u4ec0\u4e48\u79d8\u5bc6\u4e0e\u4e0d\u5f97\u5df2\u7684\u82e6\u8877\uff1f",
		"\u6e38\u620f\u89c4\u5219\uff1a",
		"\u672c\u6e38\u620f\u91c7\u7528\u7ecf\u5178\u56de\u5408\u5236\u3002",
		"\u6e38\u620f\u64cd\u4f5c\uff1a",
		"\u65b9\u5411\u952e\u4e0a(\u6216\u6570\u5b57\u952e2)\uff1a\u5411\u4e0a\u79fb\u52a8",
		"\u65b9\u5411\u952e\u4e0b(\u6216\u6570\u5b57\u952e8)\uff1a\u5411\u4e0b\u79fb\u52a8",
		"\u65b9\u5411\u952e\u5de6(\u6216\u6570\u5b57\u952e4)\uff1a\u5411\u5de6\u79fb\u52a8",
		"\u65b9\u5411\u952e\u53f3(\u6216\u6570\u5b57\u952e6)\uff1a\u5411\u53f3\u79fb\u52a8",
		"\u4e2d\u952e(\u6216\u6570\u5b57\u952e5)\uff1a\u786e\u5b9a",
		"\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a\u6216\u5f39\u51fa\u83dc\u5355\u529f\u80fd",
		"\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u6216\u8fdb\u5165\u6e38\u620f\u5546\u57ce",
		"0\u53f7\u952e\u4f7f\u7528\u5c01\u5929\u5370",
		"1\u53f7\u952e\u4f7f\u7528\u5fa1\u5370\u98de\u884c",
		"3\u53f7\u952e\u8fdb\u5165\u7d2b\u5e9c\u4fee\u70bc",
		"7\u53f7\u952e\u67e5\u770b\u4efb\u52a1\u6210\u5c31",
		"9\u53f7\u952e\u8fdb\u5165\u68a6\u5883\u4e16\u754c"
	};
	
	public static String[] aboutTexts=new String[] {
		"\u300a\u91ca\u5929\u5c01\u9b54\u5f55-\u51cc\u9704\u51b3\u300b",
		"\u7248\u672c\uff1a1.0.0",
		"示例工作室",
		"\u5ba2\u670d\u7535\u8bdd:",
		"000-00000000",
		"Email:",
		"support@mail.example"
	};
	/**
	 * The inherited canvas field is later used for switchScreen, stop and openAdUrl.
	 */
	public MainMenuScreen(GameCanvas canvas) {
		this.canvas=canvas;
	}
	
	/**
	 * 初始化界面 (分步加载)
	 * 逐步执行加载任务，每帧调用一次直到返回true
	 */
	public final boolean onEnter() {
		// Every call that does not return increments enterStep, so steps without a case only use
		// up a frame; starting from 0, the 17th call reaches case 16 and returns true.
		switch(this.enterStep)
		{
		case 0:
			this.tick=120;	// 设置计时器
			this.loadImages();	// 加载图片
			this.screenState=8;	// 停留在开始界面
			break;
		case 6:
			// update and render touch all ten slots with no null check, so this step has to run
			// before they do.
			for(int i = 0; i < this.particles.length; ++i)	// 创建背景粒子
				this.particles[i]=new Obstacle(GameUtil.randomRange(50, 250), GameUtil.randomRange(280, 320), GameUtil.randomRange(-3, 3), GameUtil.randomRange(-2, -5), GameUtil.randomRange(2, 50), GameUtil.randomBelow(3));
			break;
		case 8:
			this.recommendScreen=new DownloadScreen(this.canvas);	// 创建精彩推荐界面
			break;
		case 16:
			GameConfig.music.musicFile="1.mid";	// 设置背景音乐
			Battle.tick=0;
			if(GameConfig.musicOn) // 如果声音设置为开
			{
				GameConfig.music.setLoopCount(-1);
				GameConfig.music.play();
			}
			return true;
		}

		this.enterStep++;
		return false;
	}
	
	private final void loadImages() {
		this.menuImages=new Image[10];
		this.menuImages[0]=GameUtil.loadImage("/mainmenu/bgUp.png");
		this.menuImages[2] = GameUtil.loadImage("/mainmenu/arrow.png");
		this.menuImages[3]=GameUtil.loadImage("/mainmenu/text.png");
		this.menuImages[4]=GameUtil.loadImage("/CG/lizi2.png");
	}
	/**
	 * 渲染函数
	 * 根据screenState绘制不同UI
	 */
	public final void render(Graphics g) {
		// Anchor 20 is TOP|LEFT, 40 is BOTTOM|RIGHT, 36 is BOTTOM|LEFT and 17 is TOP|HCENTER in
		// the Graphics constants used throughout.
		g.setColor(0);
		g.setClip(0,0,GameConfig.screenWidth,GameConfig.screenHeight);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);	// 铺满
		g.drawImage(this.menuImages[0], 0, 0, 20);	// 画界面背景
		if(this.screenState == 8)	// 主菜单
			DownloadScreen.drawBanner(g, this.tick, "\u7cbe\u5f69\u63a8\u8350", GameConfig.screenWidth, GameConfig.screenHeight, 40);	// 精彩推荐
		else if(this.screenState == 4 || this.screenState == 5)
			GameUtil.drawOutlinedText(g, "\u8fd4\u56de", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);	// 画按钮: 返回	右下方
		else if(this.screenState == 3 || this.screenState == 7) {
			GameUtil.drawOutlinedText(g, "\u8fd4\u56de", GameConfig.screenWidth, GameConfig.screenHeight, 7920365, 2487, 40);	// 画按钮: 返回
			GameUtil.drawOutlinedText(g, "\u786e\u5b9a", 0, GameConfig.screenHeight, 7920365, 2487, 36);	// 画按钮: 确定	左下方
		}
		if(!this.newGameStarted && !this.menuScrolling) {	// 不是刚开始游戏 && 也不是在动画
			// Index 2 is drawn from two strip rows side by side, row 8 at centerX-35 and row 2 at
			// centerX-19; every other index is a single row.
			if(this.menuIndex == 2) {	// 索引为2 (QQ游戏中心)
				GameUtil.drawIcon(g, this.menuImages[3], 8, GameConfig.centerX - 35, GameConfig.screenHeight - 30, 55, 13);	// 画序号8
				GameUtil.drawIcon(g, this.menuImages[3], menuIndex, GameConfig.centerX - 19, GameConfig.screenHeight - 30, 55, 13);	// 画对应的序号
			} else
				GameUtil.drawIcon(g, this.menuImages[3], this.menuIndex, GameConfig.centerX - 30, GameConfig.screenHeight - 30, 55, 13);	// 否则, 画对应的序号
		} else {
			if(this.menuIndex == 2) {
				// During a scroll or the new-game delay, each label is drawn line by line by
				// drawTiles so it appears sheared and sliding.
				this.drawTiles(g, this.menuImages[3], GameConfig.centerX - 35, GameConfig.screenHeight - 30, 13);
				this.drawTiles(g, this.menuImages[3], GameConfig.centerX - 19, GameConfig.screenHeight - 30, 13);
			} else
				this.drawTiles(g, this.menuImages[3], GameConfig.centerX - this.getMenuOffset(), GameConfig.screenHeight - 30, 13);
		}
		
		for(int i = 0; i < this.particles.length; ++i)
			this.particles[i].draw(g, this.menuImages[4]);

		GameUtil.resetClip(g);	// 重置画笔
		// Panel coordinates below are relative to this origin; every path must undo it, and cases
		// 7 and 888 do so themselves before returning early.
		g.translate(GameConfig.centerX - 94, GameConfig.centerY - 107);	// 将画笔偏移到: 容器居中
		if(this.screenState != 8) {	// 不是主菜单
			g.setClip(0, 0, 188, 220);	// 设置容器区域剪辑: 宽188, 高220
			g.setColor(42);	// 暗蓝
			g.fillRect(2, 2, 187, 218);	// 画填充暗蓝框
			g.setColor(42495);	// 浅蓝
			g.drawRect(3, 3, 182, 214);	// 画浅蓝边框
			g.drawRect(4, 4, 180, 212);	// 画浅蓝边框
			g.setColor(7517);	// 深蓝
			g.fillRect(7, 7, 176, 208);	// 画填充深蓝框
			g.setFont(GameUtil.font);	// 设置字体
			switch(this.screenState)
			{
			case 3:
				g.setColor(14544622);	// 银白
				g.drawString("\u6e38\u620f\u8bbe\u7f6e", 88, 10, 17);	// 画字符串: 游戏设置	居中
				g.drawString("\u58f0\u97f3:" + (GameConfig.musicOn ? "\u5f00" : "\u5173"), 88, 100, 17);	// 声音: 开 / 关
				break;
			case 4:
				g.setColor(14544622);
				g.drawString("\u6e38\u620f\u5e2e\u52a9", 88, 10, 17);	// 画字符串: 游戏帮助
				// pageIndex is 1-based and each page holds 8 lines: the shift binds after the
				// minus, so page 2 starts at line (2-1)<<3 = 8, and the size check stops early on
				// a short last page.
				for(int i = 0; i < 8 && (this.pageIndex - 1 << 3) + i < this.helpLines.size(); ++i)
					g.drawString((String)this.helpLines.elementAt((this.pageIndex - 1 << 3) + i), 15, 30 + i * 20, 20);	//	画字符串: 帮助字符串
				
				g.drawString(this.pageIndex + "/" + this.pageCount, 88, 190, 17);	// 画字符串: [当前页码]/[总的页数]
				break;
			case 5:
				g.setColor(14544622);
				g.drawString("\u6e38\u620f\u5173\u4e8e", 88, 10, 17);	// 画字符串: 游戏关于
				for(int i = 0; i < 8 && (this.pageIndex - 1 << 3) + i < this.helpLines.size(); ++i)
					g.drawString((String)this.helpLines.elementAt((this.pageIndex - 1 << 3) + i), 15, 30 + i * 20, 20);	// 画字符串: 关于字符串

				g.drawString(this.pageIndex + "/" + this.pageCount, 88, 190, 17);	// 画字符串: [当前页码]/[总的页数]
				break;
			case 6:
				g.setColor(14544622);
				g.drawString("\u662f\u5426\u9000\u51fa\u6e38\u620f", 95, 70, 17);	// 画字符串: 是否退出游戏
				g.drawString("\u662f", 10, 206, 36);	// 画字符串: 是	左
				g.drawString("\u5426", 174, 206, 40);	// 画字符串: 否	右
				break;
			case 7:
				// 遍历存档信息
				for(int i = 0; i < 3; ++i) {
					// A slot whose first label is null shows only its empty frame.
					if(GameConfig.saveLabels[i][0] != null) {	// 如果这个存档的第一个条目不为空
						g.setColor(14531413);
						g.drawString(GameConfig.saveLabels[i][0], 94, 16 + i * 63, 17);	// 画字符串: 存档信息
						g.drawString(GameConfig.saveLabels[i][1], 94, 35 + i * 63, 17);
						g.drawString(GameConfig.saveLabels[i][2], 94, 54 + i * 63, 17);
					}

					g.setColor(5132453);
					g.drawRect(16, 16 + i * 63 - 3, 156, 60);	// 画容器框, 宽156, 高60
				}

				if(this.recordState != 0) {	// 不是第一个子状态
					// The confirmation covers the whole screen, so the panel offset is undone, the
					// overlay is drawn in screen coordinates, and the offset is reapplied so the
					// restore at 221 still balances.
					g.translate(-(GameConfig.centerX - 94), -(GameConfig.centerY - 107));	// 将画笔偏移到: 按屏幕居中
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);	// 设置区域剪辑
					g.setColor(-1);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);	// 画填充白色框, 宽屏幕宽, 高屏幕高
					g.setColor(7410974);
					g.drawString(this.confirmText, GameConfig.centerX, GameConfig.centerY, 17);	// 画字符串: 确认文本
					g.drawString("\u662f", 0, GameConfig.screenHeight, 36);	// 画字符串: 是	左
					g.drawString("\u5426", GameConfig.screenWidth, GameConfig.screenHeight, 40);	// 画字符串: 否	右
					g.translate(GameConfig.centerX - 94, GameConfig.centerY - 107);	// 将画笔偏移到: 容器居中
				} else {	// 选择存档位置: 画选中框
					g.setColor(42);
					// Three nested rectangles around the slot at recordIndex*63 mark the current
					// choice.
					g.drawRect(14, 16 + this.recordIndex * 63 - 5, 160, 64);
					g.setColor(42495);
					g.drawRect(15, 16 + this.recordIndex * 63 - 4, 158, 62);
					g.setColor(5132453);
					g.drawRect(16, 16 + this.recordIndex * 63 - 3, 156, 60);
				}

				g.translate(-GameConfig.centerX + 94, -GameConfig.centerY + 107);	// 恢复画笔偏移
				return;
			case 888:
				// recommendScreen draws in screen coordinates; the two translates after its render
				// cancel each other, so the origin is back at screen coordinates when this case
				// returns.
				g.translate(-GameConfig.centerX + 94, -GameConfig.centerY + 107);
				this.recommendScreen.render(g);	// 画出精彩推荐内容
				g.translate(GameConfig.centerX - 94, GameConfig.centerY - 107);
				g.translate(-GameConfig.centerX + 94, -GameConfig.centerY + 107);
				return;
			case 999:
				g.setColor(14544622);
				g.drawString("\u662f\u5426\u8fdb\u5165QQ\u6e38\u620f\u4e2d\u5fc3", 95, 70, 17);	// 画字符串: 是否进入QQ游戏中心
				g.drawString("\u662f", 10, 206, 36);	// 画字符串: 是	左
				g.drawString("\u5426", 174, 206, 40);	// 画字符串: 否	右
			}
		}

		g.translate(-GameConfig.centerX + 94, -GameConfig.centerY + 107);	// 恢复画笔偏移
	}
	
	/**
	 * Gives the label's left shift from centerX: 26 while scrolling upward, otherwise 30; it only
	 * applies to indexes other than 2.
	 */
	private int getMenuOffset() {
		if(this.menuScrolling) {
			if(scrollDirection == 1)
				 return 30;
			else
				return 26;
		} else
			return 30;
		
	}
	
    /**
     * Draws one strip row as count one-pixel scanlines: the clip keeps only line y+i, and the
     * image is raised by menuIndex*13 so row menuIndex lands at y.
     */
    private void drawTiles(Graphics g, Image img, int x, int y, int count) {
        for(int i = 0; i < count; i++) {
        	int x2 = 0;
            int y2 = 0;
        	if(6 - i + this.animFrame > 6) {
                x2 = 6 - this.animFrame;
                y2 = i;
            } else {
                x2 = 6 - i;
                y2 = this.animFrame;
            }
            int offset = Math.abs(x2 + y2);
            if(this.menuScrolling) offset *= (2 * this.scrollDirection);
            g.setClip(0, y + i, GameConfig.screenWidth, 1);
            g.drawImage(img, x + offset, y - this.menuIndex * 13, 0);
        }
	}
    
    /**
	 * 逻辑函数
	 * 更新粒子、动画计数、菜单滚动
	 */
	public final void update() {
		// While the recommendation screen is open, particles and counters stay frozen and only
		// that screen updates.
		if(this.screenState == 888) {
			this.recommendScreen.update();
		} else {
			for( int i = 0; i < this.particles.length; ++i) {
				if(this.newGameStarted)
					this.particles[i].reset();
				else
					this.particles[i].update();
			}
			if(++this.tick > 100000)
				this.tick = 0;
			if(++this.animFrame == 13)
				this.animFrame = 1;
			// A key sets tick to 0 and tick is incremented before this check, so the third update
			// after the key ends the scroll.
			if(this.menuScrolling && this.tick == 3)
				this.menuScrolling = false;
			if(this.newGameStarted && this.tick == 12) {
				// The old heroes are disposed before the array is replaced; all three entries must
				// be non-null here.
				if(MainMenuScreen.heroAnimations != null) {
					MainMenuScreen.heroAnimations[0].dispose();
					MainMenuScreen.heroAnimations[0] = null;
					MainMenuScreen.heroAnimations[1].dispose();
					MainMenuScreen.heroAnimations[1] = null;
					MainMenuScreen.heroAnimations[2].dispose();
					MainMenuScreen.heroAnimations[2] = null;
					MainMenuScreen.heroAnimations = null;
				}
				
				// Hero 0 gets initSpecialForm, while heroes 1 and 2 get initForJob and then fixed
				// equipment values: slot 0 becomes i*10 (10 or 20) and slots 1 to 5 become 30, 40,
				// 50, 60, 70.
				MainMenuScreen.heroAnimations = new Hero[3];
				MainMenuScreen.heroAnimations[0]=new Hero("/animationFile/hero01", 0, 0);
				MainMenuScreen.heroAnimations[1]=new Hero("/animationFile/hero02", 0, 1);
				MainMenuScreen.heroAnimations[2]=new Hero("/animationFile/hero03", 0, 2);
				MainMenuScreen.heroAnimations[0].initSpecialForm();
				MainMenuScreen.heroAnimations[1].initForJob();
				MainMenuScreen.heroAnimations[2].initForJob();
				int i;
				for(i = 1; i < 3; ++i) {
					MainMenuScreen.heroAnimations[i].equipment[0]=(short)(i * 10);
					for(int j = 3; j < 8; ++j)
						MainMenuScreen.heroAnimations[i].equipment[j - 2]=(short)(j * 10);
				}

				// Before each levelUp the exp is set to expNext; hero 1 goes through this four
				// times and hero 2 five times.
				for(i = 0; i < 4; ++i) {
					MainMenuScreen.heroAnimations[1].exp=MainMenuScreen.heroAnimations[1].expNext;
					MainMenuScreen.heroAnimations[1].levelUp();
				}

				for(i = 0; i < 5; ++i) {
					MainMenuScreen.heroAnimations[2].exp=MainMenuScreen.heroAnimations[2].expNext;
					MainMenuScreen.heroAnimations[2].levelUp();
				}

				// Only hero 0 joins GameScreen.heroes; the other two stay reachable only through
				// the static array.
				GameScreen.heroes=new Hero[1];
				GameScreen.heroes[0]=MainMenuScreen.heroAnimations[0];
				GameScreen.loadMissions();
				GameMenu.clearBag();
				// 0 marks a new game, while loading a save sets 2 + recordIndex.
				GameConfig.loadRecord=0;
				GameConfig.sceneId=14;
				GameConfig.entrance=0;
				// Every achievement node is locked first, and then three fixed nodes are unlocked,
				// so those inner arrays must have at least 17, 1 and 16 entries.
				if(AchievementData.nodes != null) {
					int j;
					for(i = 0; i < AchievementData.nodes.length; ++i) {
						for(j = 0; j < AchievementData.nodes[i].length; ++j)
							AchievementData.nodes[i][j].unlocked=false;
					}

					AchievementData.nodes[0][16].unlocked=true;
					AchievementData.nodes[1][0].unlocked=true;
					AchievementData.nodes[2][15].unlocked=true;
				}

				this.canvas.switchScreen(4);	// 切换屏幕
			}
		}
	}
	/**
	 * 键盘响应事件
	 */
	public final void onKey(int keyCode) {
		int i = 0;
		switch(this.screenState)
		{
		case 3:
			switch(KeyMapper.mapKey(keyCode)) {	// 分析具体指令类型
			case -6:
			case -5:	// 左或中
				GameConfig.musicOn = !GameConfig.musicOn; // 声音开关
				if (GameConfig.musicOn) {
					GameConfig.music.setLoopCount(-1); // 设置循环播放
					GameConfig.music.play(); // 开始播放
				} else {
					GameConfig.music.stop(); // 停止当前播放
				}
				break;
			case -7:	// 右
				this.screenState=8;	// 回到开始界面
			}
			break;
		case 4:
		case 5:
			switch(KeyMapper.mapKey(keyCode)) {	// 分析具体指令类型
			case -4:	// 下
				++this.pageIndex;	// 页码加1
				this.pageIndex=this.pageIndex > this.pageCount ? this.pageCount : this.pageIndex;	// 不超过最后一页
				break;
			case -3:	// 上
				--this.pageIndex;
				this.pageIndex=this.pageIndex < 1 ? 1 : this.pageIndex;
				break;
			case -7:	// 右
				this.screenState=8;
				--this.pageIndex;
				this.pageIndex=this.pageIndex < 1 ? 1 : this.pageIndex;
			}
			break;
		case 6:
			switch(KeyMapper.mapKey(keyCode)) {	// 分析具体指令类型
			case -6:	// 左
				this.canvas.stop();
				break;
			case -7:	// 右
				this.screenState=8;
			}
			break;
		case 7:
			// Save selection compares raw key codes without KeyMapper; after the inner switch,
			// case 0 falls into default, which only breaks.
			switch(this.recordState) {
			case 0:
				switch(keyCode) {
				case -5:
					// Only slots whose first label differs from the empty-slot text move on to the
					// confirmation.
					if(!GameConfig.saveLabels[this.recordIndex][0].equals("\u65e0\u8bb0\u5f55")) {	// 不是"无记录"
						this.confirmText="\u662f\u5426\u8bfb\u53d6\u8bb0\u5f55";	// 是否读取记录
						this.recordState=2;
					}
					break;
				case -2:
					// Wraps around, for example 2 goes to 3, which is greater than 2, so it
					// becomes 0.
					this.recordIndex=++this.recordIndex > 2 ? 0 : this.recordIndex;	// 存档索引循环
					break;
				case -1:
					this.recordIndex=--this.recordIndex < 0 ? 2 : this.recordIndex;
					break;
				case -7:	// 右
					this.recordIndex=0;
					this.screenState=8;
				}
			default:
				break;
			case 2:
				switch(keyCode) {
				case -6:
				case -5:
					// Loading builds the three heroes without the init and equipment steps of a
					// new game and marks save slots 0 to 2 as loadRecord 2 to 4 for the next
					// screen.
					if(MainMenuScreen.heroAnimations != null) {
						MainMenuScreen.heroAnimations[0].dispose();
						MainMenuScreen.heroAnimations[0] = null;
						MainMenuScreen.heroAnimations[1].dispose();
						MainMenuScreen.heroAnimations[1] = null;
						MainMenuScreen.heroAnimations[2].dispose();
						MainMenuScreen.heroAnimations[2] = null;
						MainMenuScreen.heroAnimations = null;
					}

					MainMenuScreen.heroAnimations=new Hero[3];
					MainMenuScreen.heroAnimations[0]=new Hero("/animationFile/hero01", 0, 0);
					MainMenuScreen.heroAnimations[1]=new Hero("/animationFile/hero02", 0, 1);
					MainMenuScreen.heroAnimations[2]=new Hero("/animationFile/hero03", 0, 2);
					GameConfig.loadRecord=2 + this.recordIndex;
					GameMIDlet.canvas.switchScreen(4);	// 切换屏幕
					break;
				case -7:
					this.recordState=0;
				}
			}
			break;
		case 8:
			// While a scroll or the new-game delay is running, every main-menu key is ignored.
			if(!this.menuScrolling && !this.newGameStarted)	// 不是在滚动 && 不是刚开始游戏
			switch(KeyMapper.mapKey(keyCode)) {	// 分析具体指令类型
			case -7:
				// tick is reset and closing is cleared so the recommendation screen opens fresh;
				// its getResult decides when this state ends.
				this.screenState=888;	// 切换至 888 (精彩推荐)
				this.tick=0;
				this.recommendScreen.closing=false;
				break;
			case -6:	// 左
			case -5:	// 中
				switch(this.menuIndex) {
				case 0:	// 开始游戏
					// Zeroing tick makes update start the game on the 12th frame after this key.
					this.tick=0;
					this.animFrame=0;
					this.newGameStarted = true;	// 开始游戏
					break;
				case 1:	// 读取档案
					this.recordState=0;
					this.screenState=7;	// 切换流程至 7 (读取存档流程)
					break;
				case 2:	// QQ游戏中心
					this.screenState=999;	// 切换流程至 999 (QQ游戏中心确认)
					break;
				case 3:	// 游戏设置
					this.screenState=3;	// 切换流程至 3 (游戏设置流程)
					break;
				case 4:	// 游戏帮助
					this.helpLines.removeAllElements();
					for(i = 0; i < helpTexts.length; ++i)
						GameUtil.wrapText(helpLines, helpTexts[i], 160, 0);	// 文本信息加入帮助组

					this.pageIndex=1;
					// Rounds up to whole pages: 17 lines gives 17 % 8 = 1, so (17 >> 3) + 1 = 3
					// pages, while 16 lines gives exactly 2.
					this.pageCount=this.helpLines.size() % 8 == 0 ? this.helpLines.size() >> 3 : (this.helpLines.size() >> 3) + 1;	// 每页8行
					this.screenState=4;	// 切换流程至 4 (帮助流程)
					break;
				case 5:	// 关于
					this.screenState=5;
					this.helpLines.removeAllElements();
					for(i = 0; i < aboutTexts.length; ++i)
						GameUtil.wrapText(this.helpLines, aboutTexts[i], 160, 0);	// 文本信息加入帮助组

					this.pageIndex=1;
					this.pageCount=this.helpLines.size() % 8 == 0 ? this.helpLines.size() >> 3 : (this.helpLines.size() >> 3) + 1;
					break;
				case 6:
					this.screenState=6;
				}
				break;
			case -4:
			case -2:
				this.tick=0;
				this.animFrame = 0;
				this.menuScrolling=true;
				this.scrollDirection=1;
				// 菜单下一项
				this.menuIndex=++this.menuIndex > 6 ? 0 : this.menuIndex;
				break;
			case -3:
			case -1:
				this.tick=0;
				this.animFrame=0;
				this.menuScrolling=true;
				this.scrollDirection=-1;
				// 菜单上一项
				this.menuIndex=--this.menuIndex < 0 ? 6 : this.menuIndex;
				break;
			}
			break;
		case 888:
			// The recommendation screen handles the key itself, and whatever state it reports
			// becomes the menu state, so a result of 8 returns here.
			this.recommendScreen.handleKey(keyCode);
			this.screenState=this.recommendScreen.getResult();
			break;
		case 999:
			switch(keyCode) {
			case -6:
				// Confirming opens ad link 0 on the canvas and then stops it; the right soft key
				// only returns to the menu.
				this.canvas.openAdUrl(0);
				this.canvas.stop();
				break;
			case -7:
				this.screenState=8;
			}
		}
	}
	/**
	 * 键盘抬起事件
	 */
	public final void onKeyReleased(int keyCode) {
		
	}
	/**
	 * 释放资源
	 */
	public final void release() {
		// The recommendation screen, images and particles are dropped and the music stops.
		this.recommendScreen.release();
		this.recommendScreen=null;
		for(int i=0; i < this.menuImages.length; ++i)
			this.menuImages[i]=null;

		this.menuImages=null;
		this.particles=null;
		// 停止音乐
		GameConfig.music.stop();
	}
}
