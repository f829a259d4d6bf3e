/*
 * Runs a whole J2ME game on one Canvas. A thread started in the constructor loops in run(),
 * sleeping a per-screen delay, advancing hero motion and dialog triggers during play, then calling
 * repaint() and serviceRepaints(). paint() switches on the shared screen field to draw and advance
 * the splash, title, menus, cutscenes, shop, dialog and play field, while keyPressed and
 * keyReleased change the same fields from the event thread. The fields screen, state, ani_step,
 * m_mode, p_mode and game_on form the state machine all three share, and setting game_on false
 * parks the loop until a handler sets it again. Level data comes from small ASCII resource files
 * (maps, enemies, objects, dialog), and progress and settings persist as packed integers in four
 * record stores. Images are loaded and released in groups through load_img and del_img, and a
 * stage's tiles and map must be loaded before make_buf renders the background that every play
 * frame copies first.
 */
import com.samsung.util.AudioClip;
import com.samsung.util.Vibration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameScreen extends Canvas implements Runnable {
	
	Display         display;
	
	/**
	 * Vertical pixel offset added to every play-field y coordinate, so stage rows start 11 px
	 * below the top of the 256-pixel play area.
	 */
	private int     gg_yy = 11;
	/**
	 * A map cell is 30×32 px, while hero, enemy and weapon x positions move in 10-px steps
	 * (move_gap_x), so three steps cross one tile column; that is why check_map divides x by 3.
	 * game_speed is the sleep in ms per play frame, which the options screen derives from the 1–5
	 * h_speed setting (1 → 85, 3 → 55, 5 → 27), and both are saved together in store "d".
	 */
	private int     tile_size_x = 30,
	        tile_size_y = 32,
	        move_gap_x  = 10,
	        move_gap_y  = 8,
	        h_speed     = 3,
	        game_speed  = 55;
	
	/**
	 * Holds the last clip started by MPlay so pause_game(1) can stop it; every MPlay call with
	 * sound on replaces it.
	 */
	AudioClip       audioClip = null;
        
	/**
	 * Soft-key buttons sit in the black strip at y 293–323: btn_y is their top and btn_r_x the
	 * right edge used with the TOP|RIGHT anchor (24). START_X is a horizontal offset added to
	 * every play-field x and stays 0.
	 */
	private int     btn_y = 298,
	        btn_r_x = 235,
	        START_X = 0;
	
	/**
	 * menu_mode picks the main menu layout: 0 shows five rows from mm.png, 1 shows two rows from
	 * mm1.png, and both paint and keyPressed bound the cursor by it. sadari is set to 1 when an
	 * upward climb is requested and 2 for downward; run advances the matching climb only while it
	 * holds that value, and keyReleased clears it.
	 */
	private int     menu_mode,
	        sadari;
	
	/**
	 * True while a climb is between rows; when a climb is reversed at y_gap 0, the hero stops only
	 * if this is false.
	 */
	private boolean ing_ss;
	/**
	 * Receives start_app from the first splash frame and the destroyApp/notifyDestroyed calls when
	 * the player exits.
	 */
	Default        DF;
        Runtime        r                    = Runtime.getRuntime();
	private Random rnd = new Random();
        
	/**
	 * Landing direction recorded while airborne: -1 or 1 when left or right is pressed during a
	 * jump, so the landing branch of run resumes walking that way; 0 stops on landing.
	 */
	private int    tmp_move                                  = 0;
	/**
	 * Graphics of the first splash paint, kept so key handlers and game methods (dec_hp,
	 * draw_stat, draw_img, check_item, the pause and item popups) can draw outside paint();
	 * nothing that draws through it may run before screen 0 has painted once.
	 */
	private Graphics    gg;
	RecordStore    recordStore = null;
	/**
	 * Offscreen background: make_buf and make_buf2 draw the static tiles into imgBuf through
	 * buf_g, and each play or cutscene frame copies imgBuf first, so only sprites are redrawn per
	 * frame.
	 */
	private Graphics buf_g;	
	private Image   imgBuf;
	/**
	 * game_on gates the loop in run(). While it is false the thread only sleeps and nothing
	 * repaints until a key handler or pause_game/showNotify sets it again. t_game_on keeps its
	 * value across pause_game(1). They are volatile because key handlers set them on another
	 * thread while run() may spin on a screen it has no branch for.
	 */
	private volatile boolean key_pp,
	game_on                                                   = true,
	        t_game_on                                                 = true;
	
	/**
	 * screen selects the branch taken by paint, run and keyPressed (0 splash, 1 title, 123
	 * welcome, 2 main menu, 10 play, 20 special attack, 50/51 shop, 77 dialog, 100 in-game menu,
	 * 200/110/115 cutscenes, 311/333/444 loading, negative panels). state is the play sub-state: 1
	 * running, 0 start animation, 10 item popup, 20 paused, 33 special handoff, -100 game over.
	 * m_mode is reused as menu cursor, dialog index, init_game mode and death frame counter;
	 * p_mode is a panel cursor or, in play, the strip redraw flag.
	 */
	private int     screen,
	        ani_step,
	        b_step,
	        m_mode,
	
          p_mode,
	vol = 1,
	        vib,
	        state;
	
	/**
	 * Scratch reference reassigned on each get_bytes call; every call allocates a new array, so an
	 * array a caller already holds is not changed by a later call.
	 */
	private byte[]  t_byte;
	
	/**
	 * Stages form rows of three screens: change_map moves within a row (stage%3 == 1 is the left
	 * end, 0 the right end), climbing off the top adds 3, and the row (stage-1)/3 picks the enemy
	 * and object files, e.g. stage 8 is the middle of the third row and loads "3[chap].en". Values
	 * above 100 name cutscene maps; chap is the chapter, 0 to 2.
	 */
	private int     stage = 2000,
	        chap  = 0;
	
	/**
	 * Hero state: h_x in 10-px steps kept within 1–23, h_y the row (changing by 2 per climb or
	 * fall), h_dir the motion code run reads (0 idle, 2/4 walk left/right, 6/8 climb up/down,
	 * 10–14 rising jump, 20–24 falling half, -1/-2 falling left/right, 100 dead), h_mo the base
	 * index into imgHero with h_idx the 0/1 walk frame and mo_stop freezing it, y_gap the pixel
	 * offset of a jump, fall or climb, h_dem the hurt-blink countdown (99 once dead).
	 */
	private int     h_x,
	h_y,
	h_idx,
	h_dir=0,
	        h_mo,
	        tmp_mo,
	        mo_stop,
	        y_gap,
	        h_dem,
	        h_hp,
	        h_max_hp,
	        mp,
	        max_mp=100,
	        h_att,
	        att_d,
	        w_x,
	        w_x1,
	        w_x2,
	        w_y,
	        w_y1,
	        w_y2,
	        w_dir,
	        w_rng=1,
	        w_dem,
	        w_att,
	        gold,
	        special,
	        god,
	        auto_move;
        
	/**
	 * Selects a text image or marker: in play "shop" shows the key hint below the play field; in
	 * the shop one of the literal codes picks an s_txt image and paint then clears it. It is
	 * compared with ==, which matches because every assignment uses a literal and Java interns
	 * equal string literals.
	 */
	private String  msg;
	
	/**
	 * The '@' fields of the current dialog file, filled by load_sn: count, speakers, messages.
	 */
	private String[]  strSN;
	
	/**
	 * Per-enemy parallel arrays with 12 slots; init_en, draw_screen and check_att work on the
	 * first 10, the special attack scans all 12. sn_m holds the dialog trigger: stage, x, row and
	 * dialog file number, with 0 in the last slot meaning none. item_p holds shop prices for the
	 * five items, pt the health and mana potion counts (0–9), and the o_ arrays the eight objects
	 * of the current stage row.
	 */
	private int[]   sn_m             = new int[4],
	        item_p           = new int[5],
	        pt               = new int[2],
	        e_stage          = new int[12],
	        e_x              = new int[12],
	        e_y              = new int[12],
	        e_y_gap          = new int[12],
	        e_k              = new int[12],
	
	e_hp             = new int[12],
	        e_max_hp         = new int[12],
	        e_att            = new int[12],
	        e_att_time       = new int[12],
	        e_ai             = new int[12],
	        e_dir            = new int[12],
	
	e_ai_time        = new int[12],
	        e_mo             = new int[12],
	        e_idx            = new int[12],
	        e_rng            = new int[12],
	
	e_et             = new int[12],
	        e_tt             = new int[12],
	        e_mo_stop        = new int[12],
	        e_w_x            = new int[12],
	        e_w_y            = new int[12],
	        e_w_dir          = new int[12],
	        ai_class         = new int[12],
	
	o_x,
	o_y,
	o_k,
	o_st;
	
	/**
	 * map[row][column] of tile codes, kept as the raw ASCII bytes of a .map resource: 8×8 for
	 * play, 10×9 for cutscenes.
	 */
	private byte[][]    map;
	
	/**
	 * Several fields hold different groups over time: imgE has the two title logos, later enemy
	 * speech icons (load_img 10) or cutscene icons (200); imgHero has hero frames, shop item icons
	 * or cutscene frames; imgPT has the title prompt, shop art or the in-game menu. Whichever
	 * group was loaded last is what the current screen draws.
	 */
	private Image   imgLL,
	
	imgSlot,
	
	imgOk,
	
	imgNum[]                                                  = new Image[10],
	
	imgDD,
	
	imgPT,
	
	imgM_back,
	
	imgM_back2,
	
	imgCh,
	
	imgTTT,
	
	imgTTT2,
	
	imgTile[],
	
	imgOB[],
	
	imgDe[],
	
	imgDDD[],
	
	imgPil1,
	
	imgAw,
	
	imgWel,
	
	imgHero[],
	
	imgFF,
	
	imgPil,
	
	imgRing,
	
	imgEnemy[],
	
	imgE_box,
	
	imgE[],
	
	imgBim,
	
	imgE_att[],
	
	imgDead[],
	
	imgEff,
	    
	imgLogo,
	    
	imgIkey,
	    
	imgGetItem,
	    
	imgConCon,
	    
	imgM_menu,
	    
	imgOn,
	    
	imgOff,
	    
	imgCheck,
	    
	imgSkip,
	    
	imgPlay,
	    
	imgOp,
	    
	imgPause;
	
	/**
	 * Starts the frame thread at once; with screen 0 and game_on true it begins repainting the
	 * splash, whose first paint captures gg. Shop prices are fixed here, and store "d" restores
	 * speed, sound and vibration before the shared images load.
	 */
	public GameScreen(Default dd, Display display) {
		this.display = display;
		DF = dd;
		new Thread(this).start();
		setFullScreenMode(true);
		item_p[0] = 120;
                item_p[1] = 200;
              	item_p[2] = 340;
              	item_p[3] = 35;
              	item_p[4] = 55;
		load_store("d",3);
		try {
			
			imgPT = Image.createImage("/ps.png");
			// The two title logos go into imgE here; screen 1 draws them and the title key handler
			// drops the references.
			imgE = new Image[2];
			imgConCon = Image.createImage("/concon.png");
			imgSkip = Image.createImage("/m_skip.png");
			    
			// One loop fills the ten digit images used by draw_int and loads the two logos on its
			// first two passes.
			for (int n = 0; n < 10; n++) {
				if (n < 2) {
					imgE[n] = Image.createImage("/logo" + n + ".png");
				}
				imgNum[n] = Image.createImage("/" + n + ".png");
			}
			imgIkey = Image.createImage("/ikey.png");
			imgGetItem = Image.createImage("/getitem.png");
			imgPil1 = Image.createImage("/pil1.png");
			imgRing = Image.createImage("/fff0.png");
			imgAw = Image.createImage("/aw.png");
			imgWel = Image.createImage("/wel.png");
			imgOn = Image.createImage("/on.png");
			imgOff = Image.createImage("/off.png");
			imgCh = Image.createImage("/ch.png");
			imgM_back = Image.createImage("/m_back.png");
			imgM_back2 = Image.createImage("/m_back2.png");
			imgOp = Image.createImage("/b_option.png");
			imgPlay = Image.createImage("/b_play.png");
			imgPause = Image.createImage("/b_pause.png");
			imgOk = Image.createImage("/ok.png");
			imgCheck = Image.createImage("/arrow.png");
			imgTTT = Image.createImage("/ttt.png");
			imgTTT2 = Image.createImage("/ttt2.png");
			imgLogo = Image.createImage("/logo.png");
		} catch (Exception e) {
		}
	}
	
        // Each store keeps one int record with several values packed in decimal digits
        public void save_store(String rs, int mode) {
                
                // Packing per mode (decoded by load_store): 0 is h_hp*1000+mp, e.g. 130 health and
                // 45 mana give 130045; 1 is gold*1000+pt[0]*100+pt[1]*10+w_rng, e.g. 57 gold,
                // potions 3 and 2, level 2 give 57322; 2 is stage*1000+h_x*10+chap, e.g. stage 4,
                // x 12, chapter 1 give 4121; 3 is game_speed*1000+h_speed*100+vol*10+vib. Each
                // lower field must stay below its digit width, which the caps on gold (999),
                // potions (9) and h_x (23) keep.
                try {
                        recordStore = RecordStore.openRecordStore(rs, true );
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        
			if (mode==0) {
				dos.writeInt(h_hp*1000+mp);
			} else if (mode==1) {
				dos.writeInt(gold*1000+pt[0]*100+pt[1]*10+w_rng);
			} else if (mode==2) {
				dos.writeInt(stage*1000+h_x*10+ chap);
                        } else if (mode==3) {
                                dos.writeInt(game_speed*1000+h_speed*100+vol*10+vib);
                        }
			
                        byte[] bytes = baos.toByteArray();
                        
                        try {
                                // The first addRecord creates record ID 1, so later saves
                                // overwrite that record and the store keeps a single value.
                                if (recordStore.getNumRecords() == 0) {
                                        recordStore.addRecord(bytes, 0, bytes.length);
                                } else {
                                        recordStore.setRecord(1, bytes, 0, bytes.length);
                                }
                        } catch (Exception e ) {
                        }
                        
                } catch(Exception e) {
                } finally {
                        // The store is closed in finally whether or not the write succeeded;
                        // errors at every step are ignored.
                        try {
                                recordStore.closeRecordStore();
                        } catch(Exception e) {
                        }
                }
        }
        
	/**
	 * Reads the packed value save_store wrote for the same mode. An empty store applies defaults
	 * instead (new-game values for modes 1 and 2, settings 55/3/1/1 for mode 3), and a failed read
	 * leaves the fields as they were.
	 */
	public void load_store(String rs, int mode) {
                
                try { 
                        recordStore = RecordStore.openRecordStore(rs, true );
                        if (recordStore.getNumRecords() == 0 ) {
                                
				if (mode==0) {
					h_hp = h_max_hp;
					mp = 0;
				} else if (mode==1) {
					gold = 20;
					pt[0] = 1;
					pt[1] = 1;
					w_rng = 1;
				} else if (mode==2) {
					// An empty progress store starts at stage 1 of chapter 0, which the menu's
					// continue path treats as no save and sends to the prologue.
					stage = 1;  
					chap  = 0;
					h_x = 3; 
					h_y = 5; 
                                } else if (mode==3) {
					h_speed = 3;
					game_speed = 55;
					vol = 1;
					vib = 1;
                                } 
                        } else {
                                // Record 1 is unpacked with the same digit layout as save_store.
                                // A read failure leaves the fields unchanged.
                                try {
                                        ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
                                        DataInputStream dis = new DataInputStream(bais);	
					if (mode==0) {
						int t = dis.readInt();
						h_hp = t/1000;
						mp   = t%1000;
					} else if (mode==1) {
						int t = dis.readInt();
						gold = t/1000;
						pt[0] = (t%1000)/100;
						pt[1] = (t%100)/10;
						w_rng = t%10;
					} else if (mode==2) {
						int t = dis.readInt();
						stage = t/1000;
						// x comes from the middle digits, e.g. 4121 gives (121)/10 = 12; the row
						// is not stored and is reset to 5.
						h_x = (t%1000)/10;
						chap = t%10;
						h_y = 5;
					} else if (mode==3) {
						int t = dis.readInt();
						game_speed = t/1000;  
						h_speed = (t%1000)/100; 
						vol = (t%100)/10; 
                                                vib = t%10;
                                        }
				} catch (Exception e ) {
                       }
                }
                } catch(Exception e) {
                } finally {
                        try {
                                recordStore.closeRecordStore();
                        } catch(Exception e) {
                        }
                }
        }
	
	/**
	 * Loads one image group by id, and each id has a del_img branch that drops the same
	 * references. A failure partway through a group is ignored, leaving the later entries null,
	 * and System.gc runs afterwards so memory from replaced images can be reclaimed.
	 */
	public void load_img(int mode) {
		try {
			if (mode == 10) {
				imgE_box = Image.createImage("/w_box.png");		
				imgBim = Image.createImage("/bim.png");
				    
				imgE_att = new Image[2];
				imgE = new Image[4];    
				imgDead = new Image[2];
				imgEff = Image.createImage("/eff.png");
				for (int n = 0; n < 4; n++) {
					imgE[n] = Image.createImage("/w" + n + ".png");
					if (n < 2) {
						imgE_att[n] = Image.createImage("/e_att" + n + ".png");
						imgDead[n] = Image.createImage("/dead" + n + ".png");
					}
				}
			} else if (mode==9) {
				imgOB = new Image[3];    
				for (int n = 0; n < 3; n++) {
					imgOB[n] = Image.createImage("/OB" + n + ".png");    
				}
			} else if (mode==11) {
				imgHero = new Image[16];
				for (int n = 0; n < 16; n++) {
					imgHero[n] = Image.createImage("/hero" + n + ".png");
				}
			} else if (mode==100) {
				imgDD = null;
				imgDDD = null;
				// Weapon level 1 uses two swing frames (ta0/ta1) plus item1; higher levels use one
				// thrown image, item(w_rng-2), e.g. level 4 loads item2.png, one of the files the
				// shop shows.
				if (w_rng == 1) {
					imgDDD = new Image[2];
					imgDDD[0] = Image.createImage("/ta0.png");
					imgDDD[1] = Image.createImage("/ta1.png");
					imgDD = Image.createImage("/item1.png");
				} else {
					imgDD = Image.createImage("/item" + (w_rng-2) + ".png");  
				}
			} else if (mode==12) {
				imgTile = new Image[12];    
				imgDe = new Image[2];
				for (int n = 0; n < 12; n++) {
					// Tiles 3 and 11 come from the chapter 0 set; the other ten follow the current
					// chapter, e.g. chap 1 loads tile[1]0.png.
					if (n != 3 && n != 11)  {
						imgTile[n] = Image.createImage("/tile[" + chap + "]" + n + ".png");    
					} else {
						imgTile[n] = Image.createImage("/tile[0]" + n + ".png");
					}
					if (n < 2) imgDe[n] = Image.createImage("/de" + n + ".png");
				}
			} else if (mode==13) {
				imgEnemy = new Image[14];   
				for (int n=0; n<14; n++) {
					if (n < 12) {
						if (n < 6) {
							// Kind 0 enemies use slots 0–5 and kind 6 slots 6–11 (kind + facing
							// 0/2/4 + frame). Chapter 2 fills slots 0–5 from its own files 6–11
							// and slots 6–11 from chapter 0 files. Slots 12 and 13 are shared by
							// all chapters and serve kind 12, whose draw index is 12 plus the walk
							// frame.
							if (chap==2) {
								imgEnemy[n] = Image.createImage("/enemy[2]" + (n+6) + ".png");
							} else {
								imgEnemy[n] = Image.createImage("/enemy[" + chap + "]" + n + ".png");
							}
						} else {
							if (chap==2) {
								imgEnemy[n] = Image.createImage("/enemy[0]" + n + ".png");
							} else {
								imgEnemy[n] = Image.createImage("/enemy[" + chap + "]" + n + ".png");
							}
						} 
					} else {
						imgEnemy[n] = Image.createImage("/enemy" + n + ".png");
					}
				}
			} else if (mode==20) {
				// special 1 or 2 picks the pillar image for the special attack; state 33 loads it
				// and screen 20 releases it when the attack ends.
				imgPil = Image.createImage("/pil" + special + ".png");  
			} else if (mode==15) {
				// Seven slots: two nina, two dog and two dem frames plus w4; the cutscenes index
				// them as imgOB[h_idx], [h_idx+2], [h_idx+4] and [6].
				imgOB = new Image[7];    
				for (int n = 0; n < 6; n++) {
					if (n < 2) {
						imgOB[n] = Image.createImage("/nina" + n + ".png");
					} else if (n < 4) {
						imgOB[n] = Image.createImage("/dog" + (n-2) + ".png");    
					} else {
						imgOB[n] = Image.createImage("/dem" + (n-4) + ".png");    
					}
				}
				imgOB[6] = Image.createImage("/w4.png");   
			} else if (mode==50) {
				imgPT = Image.createImage("/shop.png");  
				imgHero = new Image[5];
				for (int n = 0; n < 5; n++) {
					imgHero[n] = Image.createImage("/item" + n + ".png");
				}
			} else if (mode==2) {
				imgLogo = Image.createImage("/logo.png");
				// The menu image depends on menu_mode, so menu_mode must be set before this call,
				// as goto_menu and the welcome key handler do.
				if (menu_mode==0) {    
					imgLL = Image.createImage("/mm.png");   
				} else if (menu_mode==1) {
					imgLL = Image.createImage("/mm1.png");    
				}
			} else if (mode==200) {
                                // Prologue cast in one array: slots 0–1 nina, 2–5 and 6–9 chapter
                                // 0 enemy frames, 11–12 dem, 13–14 dog; imgHero gets hero0–3 plus
                                // hero15 in slot 4, and imgE the five icons w0–w4.
                                imgHero = new Image[5];
                                imgEnemy = new Image[15];
                                imgE = new Image[5];
				imgE_box = Image.createImage("/w_box.png");
                                for (int n = 0; n < 5; n++) {
					imgE[n] = Image.createImage("/w" + n + ".png");
					if (n < 2) imgEnemy[n] = Image.createImage("/nina" + n + ".png");
					if (n < 2) imgEnemy[n+11] = Image.createImage("/dem" + n + ".png");
					if (n < 2) imgEnemy[n+13] = Image.createImage("/dog" + n + ".png");
                                        if (n < 4) {
                                                imgEnemy[n+2] = Image.createImage("/enemy[0]" + n + ".png");
                                                imgEnemy[n+6] = Image.createImage("/enemy[0]" + (n+6) + ".png");
						imgHero[n] = Image.createImage("/hero" + (n) + ".png");
                                        } else  imgHero[n] = Image.createImage("/hero15.png");
                                }
			} else if (mode == 400) {
				imgPT = Image.createImage("/s_menu.png");  
			} else if (mode == -3) {
				imgM_menu = Image.createImage("/option.png");
			} else if (mode == -4) {
				imgM_menu = Image.createImage("/text10.png");
			}
		} catch (Exception e) {}
		System.gc();
	}
	
	/**
	 * Drops the references a load_img group set so the following System.gc can reclaim them.
	 * Because groups share fields, deleting one group can also clear images another screen used,
	 * e.g. 50 clears imgHero together with the shop art.
	 */
	public void del_img(int mode) {
		if (mode == 10) {
			imgE_box = null;
			imgE = null;
			imgEff = null;
			imgBim = null;
			imgE_att = null;
			imgDead = null;
		} else if (mode==9) {
			imgOB = null;
		} else if (mode==11) {
			imgHero = null;
		} else if (mode==100) {
			imgDD = null;
			imgDDD = null;
		} else if (mode==12) {
			imgTile = null;
			imgDe = null;
		} else if (mode==13) {
			imgEnemy = null;
		} else if (mode==20) {
			imgPil = null;
		} else if (mode==15) {
			imgOB = null;
		} else if (mode==50) {
			imgPT = null;
			imgHero = null;
		} else if (mode == 2) {
			imgLogo = null;
			imgLL = null;
		} else if (mode == 200) {
			imgHero = null;
			imgEnemy = null;
			imgHero = null;
			imgEnemy = null;
			imgE = null;
			imgE_box = null;
		} else if (mode == -100) {
			imgM_menu = null;
		} else if (mode == 400) {
			imgPT = null;
		}
		System.gc();
	}
	
	/**
	 * Draws the framed panel shared by the help, options, about and in-game menu screens, 234×157
	 * px from y 82. On negative screens it also clears the button strip and shows the OK button.
	 */
	public void draw_mback(Graphics g) {
		int yy=46;
		g.setColor(0xeba100);
		g.drawRect(0, 33+yy, 239, 162);    
		g.drawRect(2, 35+yy, 235, 158);
		g.setColor(0xffda66);
		g.drawRect(1, 34+yy, 237, 160);
		g.setColor(0xa67300);
		g.fillRect(3, 36+yy, 234, 157);    
                
		g.drawImage(imgM_back, 3, 36+yy, 20);
		g.drawImage(imgM_back2, 3, 187+yy, 20);
		if (screen<0) {
			g.setColor(0x00);    
			g.fillRect(0, 293, 240, 30);    
			g.drawImage(imgOk, btn_r_x, btn_y, 24);
		}
	}
	
	/**
	 * Prepares a play session for screen 10. m_mode picks the path: 3 is a new game and resets
	 * every saved value first, 100 starts a new chapter at full health and saves it, any other
	 * value continues from the loaded fields. make_map must read the map before make_buf draws it,
	 * and the tile images (load_img 12) and buf_g must exist by then.
	 */
	public void init_game() {
                
		if (m_mode == 3) {
			h_max_hp = 130;
			h_hp         = 130;
			mp = 0;
			gold = 20;
			pt[0] = 1;      
			pt[1] = 1;
			stage = 1;    
			chap  = 0;    
			h_x = 3;     
			h_y = 5;     
			w_rng = 1;
		}
                
		tmp_move     = 0;
		auto_move =        0;
		key_pp     = false;
		sadari     =    0;
		ing_ss     = false;
		att_d      =    0;
		h_idx      =    0;
		h_mo       =       0;
		h_dir      =      0;
		h_dem      =   0;
		y_gap      =   0;
		mo_stop    =  0;
		h_att      =  0;
		god        =  0;
		msg        = null;
		// state 1 with p_mode 0 makes the first play paint draw the button strip and then switch
		// to the start animation (state 0).
		state      =    1;
		p_mode     =   0;
		ani_step   =     0;
                
		load_img(9);
		if (m_mode != 100) {
                        
			// Continuing with little health gives a floor: 10 saved health becomes 30, while 25 or
			// more is kept.
			if (h_hp<25) h_hp = 30;
                        
			// Maximum health drops per chapter (130, 95, 80); on stage 1 health is refilled,
			// elsewhere it is only clamped to the new maximum.
			if (chap == 0) h_max_hp = 130;
                        
			if (chap == 1) h_max_hp = 95;
                        
			if (chap == 2) h_max_hp = 80;
                        
			if (stage == 1)    h_hp = h_max_hp;
			else  if (h_hp > h_max_hp) h_hp = h_max_hp;
                        
			load_img(10);
			load_img(100);
			load_img(11);
			load_img(12);
			load_img(13);
		} else {
                        
			// A chapter change uses lower maxima (125, 90, 75), places the hero at stage 1, x 2,
			// and writes the three progress stores so continuing resumes in the new chapter.
			if (chap == 0) h_max_hp = 125;
                        
			if (chap == 1) h_max_hp = 90;
                        
			if (chap == 2) h_max_hp = 75;
                        
			h_hp       = h_max_hp;  
			stage = 1;    
			h_x  = 2;      
			h_y  = 5;      
			save_store("a", 0);
			save_store("b", 1);
			save_store("c", 2);
		}   
		// Weapon damage grows 5 per level: level 1 → 5, 2 → 10, 3 → 15, 4 → 20; the shop
		// recomputes it with the same formula.
		w_dem  = (w_rng-1)*5+5;  
                init_en();
                init_ob();
		try {
			// The play background is 240×256; the button strip below it is drawn separately.
			imgBuf = Image.createImage(240, 256);
			buf_g = imgBuf.getGraphics();
		} catch (Exception e) {
			
		}
		make_map(8, 8);
                make_buf(8, 8);
		screen = 10;  
		game_on = true;
                h_idx = 0;
		h_mo = 0;
		h_dir = 0;
	}
        
	// Scenario text: fields separated by '@'
	public void load_sn(int stage) {
                
		// The file is named by the dialog number in sn_m[3], e.g. 2 reads /2.sn, into a 400-byte
		// buffer.
		byte[] byteSN = get_bytes(Integer.toString(sn_m[3])+".sn", 400);
		String strFile = new String(byteSN);
		char sss[]=strFile.toCharArray();
		strSN = new String[17];  
		int npos = 0,ss=0;
		// Each '@' (char 64) closes a field, so text after the last '@' and the buffer's zero
		// padding are dropped; e.g. "2@12@Hello@Who|is it@" gives count "2", speakers "12" and two
		// messages. strSN holds at most 17 fields.
		for(int i=0;i<strFile.length();i++){
			if(sss[i]==64){
				strSN[ss]=strFile.substring(npos,i);
				npos=i+1;
				ss++;
			}
		}    
		// ani_step becomes the message count; the dialog key handler advances m_mode while m_mode
		// < ani_step-1, and run has no branch that changes ani_step on screen 77.
		ani_step = Integer.parseInt(strSN[0]);  
	}
	
	/**
	 * Fills the first ten enemy slots for the whole stage row from a 60-byte .en file of ASCII
	 * digits laid out in columns 12 bytes apart: kinds at 0, AI class at 12, stage at 24, x at 36,
	 * row at 48. Every per-enemy field is reset so nothing carries over from the previous row.
	 */
	public void init_en() {
                
		byte[] byteEn = get_bytes((((stage-1)/3+1)) + "[" + chap + "].en", 60);
                
		for (int n=0; n<10;n++) {
			// A digit d gives kind (d-1)*6, matching the enemy image blocks: '1' → 0, '2' → 6, '3'
			// → 12. Kind 6 gets attack range 6 and kind 0 range 15, which att_hero compares with
			// the x distance to the hero.
			e_k[n] = (byteEn[n]-48)*6-6;
			if (e_k[n] == 6) e_rng[n] = 6;
			else if (e_k[n] == 0) e_rng[n] = 15;
			ai_class[n] = byteEn[n+12]-48;
			e_stage[n] = byteEn[n+24]-48;
			e_x[n] = byteEn[n+36]-48;
			e_y[n] = byteEn[n+48]-48;
			e_ai_time[n] = 2; 
			e_att[n] = 0;
			e_att_time[n] = 0;
			e_ai[n] = 0; 
			e_dir[n] = 0;
			e_y_gap[n] = 0;
			e_ai_time[n] = 0;
			e_mo[n] = 0;
			e_idx[n] = 0;
			e_et[n] = 0;
			e_tt[n] = 0;
			e_mo_stop[n] = 0;
			e_w_x[n] = 0;
			e_w_y[n] = 0;
			e_w_dir[n] = 0;
			// Health grows 23 per chapter plus the kind, e.g. chapter 1, kind 6: 23+30+6 = 59.
			e_hp[n] = e_max_hp[n] = (chap*23)+30+e_k[n];
		}
	}
	
	/**
	 * Reads a 36-byte .ob file for the stage row: object x, row, kind and stage in columns of
	 * eight bytes, then four trigger digits at 32–35 into sn_m (stage, x, row, dialog number).
	 * Loading a new row therefore also replaces any pending dialog trigger.
	 */
	public void init_ob() {
                
		byte[] byteOb = get_bytes((((stage-1)/3+1)) + "[" + chap + "].ob",36);
                
		o_x = new int[8];
		o_y = new int[8];
		o_k = new int[8];
		o_st = new int[8];
		for (int n=0; n<8;n++) {
			if (n < 4) sn_m[n] = byteOb[n+32]-48;
			o_x[n] = byteOb[n]-48;
			o_y[n] = byteOb[n+8]-48;
			o_k[n] = byteOb[n+16]-48;
			o_st[n] = byteOb[n+24]-48;
		}
	}
	
	/**
	 * Returns a new array of exactly size bytes filled from the named resource; bytes the read
	 * does not reach stay zero, and a missing resource or read error is ignored and yields the
	 * zero-filled array.
	 */
	public byte[] get_bytes(String name, int size) {
                
		t_byte = null;  
		t_byte = new byte[size];
		try {
			InputStream is = getClass().getResourceAsStream("/" + name);
			is.read(t_byte);    
			is.close();
		} catch (Exception e) {}
		return t_byte;
	}
	
	public void make_map(int width, int height) {
		System.gc();
                String t_str;
                // Picks the map file name: cutscene stages above 100 use the bare number; chapter
                // 2 reuses other chapters' maps for rows 1, 3, 4 and 6, e.g. chapter 2 stage 5
                // reads 14[0].map and stage 13 reads 10[1].map; every other stage reads
                // stage[chap].map.
                if (stage>100) t_str = String.valueOf(stage);  
		else if (chap == 2 &&  ((stage-1)/3) == 1) {
			t_str = (stage+9) + "[0]";    
		} else if (chap == 2 &&  ((stage-1)/3) == 3) {
			t_str = (stage-3) + "[0]";
		} else if (chap == 2 &&  ((stage-1)/3) == 4) {
			t_str = (stage-3) + "[1]";
		} else if (chap == 2 &&  ((stage-1)/3) == 6) {
			t_str = (stage-3) + "[1]";
		} else {
			t_str = stage + "[" + chap + "]"; 
		}
		byte[] byteSt = get_bytes(t_str + ".map", 64);
                
		int xx =0;
		map = new byte[width][height]; 
                
		// Bytes fill the map row by row, xx moving to the next row after every height bytes, so
		// byte 10 of an 8×8 map lands at map[1][2].
		for (int n=0 ; n<(width*height);n++) {
			if (n != 0 && n%height==0) {
				xx++;
			}
			map[xx][n%height] = byteSt[n];
		}
	}
	
	/**
	 * Renders the whole 8×8 map into imgBuf once per stage: background colour first, then each
	 * non-65 cell at x m*30 and y n*32+gg_yy. Codes are ASCII, so a-49 turns '1' into tile 0;
	 * codes 57 and 58 first draw a decoration raised 18 px and then tile 8, and codes above 59 are
	 * shifted down by two, e.g. 60 uses tile 9.
	 */
	public void make_buf(int width, int height) {
		buf_g.setColor(0x7eb5ff);    
		buf_g.fillRect(0, 0, 240, 256);
		for (int n = 0; n < width; n++) {
			for (int m = 0; m < height; m++) {
				int a = map[n][m];
				if (a != 65) {
					// Some cells get tile 5 drawn under them first: code 49 below a 53, 54 or 55,
					// code 53 whose left neighbour is neither 65 nor 62, and codes 51 or 55 whose
					// right neighbour is neither.
					if (a == 49 && (map[n-1][m] == 54 || map[n-1][m] == 53 || map[n-1][m] == 55)) buf_g.drawImage(imgTile[5], m*tile_size_x+START_X, n*tile_size_y+gg_yy, 20);    
					if (a == 53 && m != 0 && map[n][m-1] != 65 && map[n][m-1] != 62) buf_g.drawImage(imgTile[5], m*tile_size_x+START_X, n*tile_size_y+gg_yy, 20);
					if ((a == 55|| a == 51) && m != 7 && map[n][m+1] != 65 && map[n][m+1] != 62) buf_g.drawImage(imgTile[5], m*tile_size_x+START_X, n*tile_size_y+gg_yy, 20);   
					if (a > 56 && a < 59) {
						buf_g.drawImage(imgDe[a-57], m*tile_size_x+9+START_X, n*tile_size_y-18+gg_yy, 20);    
						a = 57;
					}
					if (a > 59) a-=2;
					buf_g.drawImage(imgTile[a-49], m*tile_size_x+START_X, n*tile_size_y+gg_yy, 20);    
				} 
			}
		}
		// A second copy of each row-0 tile is drawn with a BOTTOM|LEFT anchor (36) at y gg_yy, so
		// it fills the strip above the first row; 65 and 62 cells are skipped.
		for (int m = 0; m < 8; m++) {    
			int a = map[0][m];            
			if (a == 65 || a == 62) continue;    
			if (a == 53 && m != 0 && map[0][m-1] != 65 && map[0][m-1] != 62) {
				buf_g.drawImage(imgTile[5], m*tile_size_x+START_X, gg_yy, 20);
			}
			if ((a == 55|| a == 51) && m != 7 && map[0][m+1] != 65 && map[0][m+1] != 62) {
				buf_g.drawImage(imgTile[5], m*tile_size_x+START_X, gg_yy, 20);
			}
			if (a > 56 && a < 59) a = 57;
			if (a > 59) a-=2;
			buf_g.drawImage(imgTile[a-49], m*tile_size_x+START_X, gg_yy, 36);
		}
	}
        
	/**
	 * Same name choice as make_map, but reads 90 bytes into a 10×9 map for the cutscene and
	 * prologue stages.
	 */
	public void make_map2() {
		System.gc();
                String t_str;
                if (stage>100) t_str = String.valueOf(stage);  
		else if (chap == 2 &&  ((stage-1)/3) == 1) {
			t_str = (stage+9) + "[0]";    
		} else if (chap == 2 &&  ((stage-1)/3) == 3) {
			t_str = (stage-3) + "[0]";
		} else if (chap == 2 &&  ((stage-1)/3) == 4) {
			t_str = (stage-3) + "[1]";
		} else if (chap == 2 &&  ((stage-1)/3) == 6) {
			t_str = (stage-3) + "[1]";
		} else {
			t_str = stage + "[" + chap + "]"; 
		}
		byte[] byteSt = get_bytes(t_str + ".map", 90);
                
		int xx =0;
		map = new byte[10][9]; 
                
		for (int n=0 ; n<90;n++) {
			if (n != 0 && n%9==0) {
				xx++;
			}
			map[xx][n%9] = byteSt[n];
		}
	}
	
	/**
	 * Replaces imgBuf with a 240×320 image and draws the 10×9 map shifted 11 px left with no gg_yy
	 * offset; only the top 200 px get the background colour. Play needs a 240×256 buffer again,
	 * which screen 110 and init_game create afterwards.
	 */
	public void make_buf2() {        
                imgBuf = null;
		System.gc();
		try {
			imgBuf = Image.createImage(240, 320);
			buf_g = imgBuf.getGraphics();
		} catch (Exception e) {
			
		}
		buf_g.setColor(0x7eb5ff);
		buf_g.fillRect(0, 0, 240, 200);
		for (int n = 0; n < 10; n++) {
			for (int m = 0; m < 9; m++) {
				int a = map[n][m];
				if (a != 65) {
					if (a == 49 && (map[n-1][m] == 54 || map[n-1][m] == 53 || map[n-1][m] == 55)) buf_g.drawImage(imgTile[5], m*tile_size_x+START_X-11, n*tile_size_y, 20);    
					if (a > 56 && a < 59) {
						buf_g.drawImage(imgDe[a-57], m*tile_size_x+4+START_X-11, n*tile_size_y-15, 20);    
						a = 57;
					}
					if (a > 59) a-=2;
					buf_g.drawImage(imgTile[a-49], m*tile_size_x+START_X-11, n*tile_size_y, 20);    
				} 
			}
		}
	}
	
	// Hits the first enemy in range; returns 1 on a hit
	public int check_att(int x,int y,int mode) {
		// An enemy is hit when it is on the current stage, alive, not kind 12, not falling, on row
		// y and within two steps of x, e.g. x 10 hits e_x 8–12. mode is the push direction (+1
		// right, -1 left): the enemy moves a step unless near an edge, e_att becomes -1 or -3 so
		// draw_screen hops it that way and then stuns it, and e_tt -3 draws one hit flash.
		for (int n = 0;n<10;n++) {
			if (e_stage[n] == stage && e_hp[n] > 0 && e_k[n] != 12 && e_dir[n] > -1) {    
				if (x > e_x[n]-3 && x < e_x[n]+3 && y == e_y[n]) {
					if (e_x[n] > 1 && e_x[n] < 23) e_x[n] = e_x[n]+mode;
					e_att[n] = mode-2;
					e_tt[n] = -3;
					e_y_gap[n] = -3;
					// Ground attacks deal w_dem; jump attacks (h_mo 13 or 14) deal a flat 5. At 0
					// health e_k becomes -10, which starts the death countdown in draw_screen.
					if (h_mo<13) e_hp[n] = e_hp[n]-w_dem;
                                        else e_hp[n] = e_hp[n]-5;
					MPlay(3);
					if (e_hp[n] < 1) e_k[n] = -10;
					return 1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Loads the PNG on every call and draws it through the saved gg field, so it draws only after
	 * the splash has captured gg; a missing file draws nothing.
	 */
	public void draw_img(String a,int x,int y,int o) {
		try {
			gg.drawImage(Image.createImage("/" + a + ".png"), x, y, o);    
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Health and mana bars are scaled to their widths, e.g. 65 of 130 health fills 47*65/130 = 23
	 * px, each in two 3-px shades. The three marks light above 32, 65 and 98 mana, the points
	 * where mp/33 reaches special levels 1, 2 and 3.
	 */
	public void draw_stat() {
		gg.setColor(0x5e0000);
		gg.fillRect(96, 271, 47, 6); 
		gg.fillRect(176, 271, 56, 6);
		gg.setColor(0xff969f);
		gg.fillRect(96, 271, 47*h_hp/h_max_hp, 3); 
		gg.setColor(0xe70052);
		gg.fillRect(96, 271+3, 47*h_hp/h_max_hp, 3);
		gg.setColor(0x6dcff6);
		gg.fillRect(176, 271, 56*mp/max_mp, 3);
		gg.setColor(0x80ff);
		gg.fillRect(176, 271+3, 56*mp/max_mp, 3);
		gg.drawImage(imgTTT2, 189, 265, 20);
		gg.drawImage(imgTTT2, 208, 265, 20);
		gg.drawImage(imgTTT2, 227, 265, 20);  
		if (mp>32)  gg.drawImage(imgTTT, 189, 265, 20);
		if (mp>65)  gg.drawImage(imgTTT, 208, 265, 20);
		if (mp>98)  gg.drawImage(imgTTT, 227, 265, 20);
	}
	
	/**
	 * Draws up to three digits left to right, 6 px apart, shifted 2 px left for values of 10 or
	 * more; e.g. 257 splits into tt = {7, 5, 2} and draws 2, 5, 7 at x-2, x+4 and x+10. Values
	 * must stay within 0–999, as gold, prices and potion counts do.
	 */
	public void draw_int(Graphics g,int t,int x,int y) {
		int dim = 0;
		if (t/100>0) dim = 3;
		else if (t/10>0) dim = 2;
		else dim = 1;
		int tt[] = new int[dim];
		if (dim==3) {
			tt[2] = t/100;
			tt[1] = (t/10)%10;
			tt[0] = t%10;
		} else if (dim==2) {
			tt[1] = (t/10);
			tt[0] = t%10;
		} else if (dim==1) {
			tt[0] = t;
		}
		for (int i = dim;i>0;i--) {
			if (t<10) g.drawImage(imgNum[tt[i-1]], 6*(dim-i)+x, y, 20);
			else g.drawImage(imgNum[tt[i-1]], 6*(dim-i)+x-2, y, 20);
		}
	}
        
	/**
	 * Switches an enemy from wandering to chasing when the hero is on its row and it faces him:
	 * left-moving frames (e_mo 2) with the hero at or left of it, or right-moving frames (e_mo 0)
	 * with the hero at or right of it. Chasing sets e_att 1, restarts the attack timer and shows
	 * icon 3 for four frames; otherwise e_att is cleared. Icon 4, kind 12 and a hero in the h_mo
	 * 12 pose block it.
	 */
	public void find_hero(int q,int w, int e) {
		if (e_et[q] != 4 && e_k[q] != 12 && e_y[q] == h_y && h_mo != 12) {  
                        if (e_mo[q] == 2 && e_x[q] >= h_x || e_mo[q] == 0 && e_x[q] <= h_x) {
                                e_att[q] = 1;
                                e_ai_time[q] = 3;
                                e_att_time[q] = 1;  
                                e_tt[q] = 4;
                                e_et[q] = 3;
                                return;
                        }
                }
		e_att[q] = 0;
	}
        
	/**
	 * Chooses the next idle behaviour. Class 0 enemies that have stopped just walk right again.
	 * Others stop about one call in three: about a third of those show icon 4 for 25–35 frames,
	 * the rest pick a facing, show icon 1, 2 or a plain box (5) for 5 frames and wait 20.
	 * Otherwise they walk for 5 frames. Near the left edge (x < 7) two thirds of choices head
	 * right, near the right edge (x > 17) two thirds head left, in between it is even.
	 */
	public void nor_ai(int q, int w, int e) {
		int bb;
		if (ai_class[q]!=0) {
			if (get_rnd(3)==0) { 
				if (get_rnd(3)==0) {
					e_et[q] = 4;
					e_ai_time[q] = e_tt[q] = 30+get_rnd(6);
				} else {
                                        e_mo_stop[q] = 0;
					if (e_x[q] < 7) {     
						if (get_rnd(3)==0) e_mo[q] = 2;
						else      e_mo[q] = 0;
					} else if (e_x[q] > 17) {
						if (get_rnd(3)==0) e_mo[q] = 0;
						else      e_mo[q] = 2;
					} else {
						if (get_rnd(2)==0) e_mo[q] = 2;
						else      e_mo[q] = 0;
					}
					bb = get_rnd2(3);
					if (bb==0) bb = 5;
					e_et[q] = bb;
                                        e_tt[q] = 5;
					e_ai_time[q] = 20;
				}
				e_dir[q] = 0;
			} else {    
				if (e_x[q] < 7) {     
					if (get_rnd(3)==0) {  
						e_dir[q] = 2;
						e_mo[q] = 2;
					} else {
						e_dir[q] = 4;
						e_mo[q] = 0;
					}
				} else if (e_x[q] > 17) {    
					if (get_rnd(3)==0) {
						e_dir[q] = 4;
						e_mo[q] = 0;
					} else {  
						e_dir[q] = 2;
						e_mo[q] = 2;
					}
				} else {
					if (get_rnd(2)==0) {
						e_dir[q] = 2;
						e_mo[q] = 2;
					} else {
						e_dir[q] = 4;
						e_mo[q] = 0;
					}
				}
				e_ai_time[q] = 5;
			}
		} else {
			if (e_dir[q] == 0) {
				e_dir[q] = 4;
			}
		}
	}
        
        /**
         * Applies damage and returns 1 when an enemy is within one step of a hero who is not
         * blinking (h_dem 0). On the ground the rows must match with y_gap 0. While climbing (h_mo
         * 10) h_y only changes after a full 56-px move, so the offset decides the row: climbing up
         * counts as row h_y while y_gap is above -13 and as row h_y-2 below -24; climbing down
         * counts as row h_y+2 above 35 and as row h_y below 24.
         */
        public int collision(int q) {
                if (h_mo != 10) {
                        if (h_dem == 0 && h_x-e_x[q] < 2 && h_x-e_x[q] > -2 && h_y == e_y[q] && y_gap == 0 ) {
                                dec_hp(q);
                                return 1;
                        }
                } else if (h_dir == 6) {
                        if (h_y == e_y[q]) {
                                if (h_dem == 0 && h_x-e_x[q] < 2 && h_x-e_x[q] > -2 && y_gap > -13) {
                                        dec_hp(q);
                                        return 1;
                                }
                        } else if (h_y-2 == e_y[q]) {
                                if (h_dem == 0 && h_x-e_x[q] < 2 && h_x-e_x[q] > -2 && y_gap < -24) {
                                        dec_hp(q);
                                        return 1;
                                }
                        }
                } else if (h_dir == 8) {
                        if (h_y+2 == e_y[q]) {
                                if (h_dem == 0 && h_x-e_x[q] < 2 && h_x-e_x[q] > -2 && y_gap > 35) {
                                        dec_hp(q);
                                        return 1;
                                }
                        } else if (h_y == e_y[q]) {
                                if (h_dem == 0 && h_x-e_x[q] < 2 && h_x-e_x[q] > -2 && y_gap < 24) {
                                        dec_hp(q);
                                        return 1;
                                }
                        }
                }
                return 0;
        }
        
	/**
	 * Moves a wandering enemy one step per frame along e_dir (2 left, 4 right, negative falling).
	 * Class 0 enemies bounce at the map edges and at cells without footing; other classes stop at
	 * edges, and at a cell without footing above row 5 they drop off about one time in three,
	 * otherwise turn back with e_ai lowered by 3 so their next decision comes 3 frames later.
	 */
	public void act_en(int q) {
		if (e_dir[q] == 2) { 
			if (e_x[q] < 2) {
				if (ai_class[q] == 0) e_dir[q] = 4;
			} else {
				if (check_map(e_x[q]-2, e_y[q], 2) < 0) {    
					if (ai_class[q] == 0) {
						e_dir[q] = 4;
						return;
					} else {
						if (get_rnd(3) == 0 && e_y[q] < 5) {
							e_dir[q] = -1;
						} else {     
							e_ai[q] = e_ai[q]-3;    
							e_dir[q] = 4;
							e_mo[q] = 0;
							return;
						}
					}
                                } else if (ai_class[q] == 0 && god < 100 && collision(q) == 1) {
                                        e_dir[q] = 4;
                                        if (h_x > 2) {
                                                if (h_mo != 10) h_x = h_x-2;
                                                if (check_map(h_x-1, h_y, 2) < 0) {
                                                        h_dir = -1;
                                                        h_idx = 0;
                                                        if (h_mo<6) h_mo = h_mo+7;
                                                        mo_stop = 1;
                                                }
                                        }
                                        if (h_dir == 4) h_dir = 0;
                                        else if (h_dir > 11 && h_dir < 19) h_dir = 10;
                                }
				e_x[q] = e_x[q]-1;
			}
		} else if (e_dir[q] == 4) {     
			if (e_x[q] > 22) {
				if (ai_class[q] == 0) e_dir[q] = 2;
			} else {
				if (check_map(e_x[q]+1, e_y[q], 2) < 0) {    
					if (ai_class[q] == 0) {
						e_dir[q] = 2;
						return;
					} else {
						if (get_rnd(3) == 0 && e_y[q] < 5) {
							e_dir[q] = -2;
						} else {     
							e_ai[q] = e_ai[q]-3;    
							e_dir[q] = 2;
							e_mo[q] = 2;
							return;
						}
					}
				} else if (ai_class[q] == 0 && god < 100 && collision(q) == 1) {
					e_dir[q] = 2;
					if (h_x < 22) {
						if (h_mo != 10) h_x = h_x+2;
						if (check_map(h_x, h_y, 2) < 0) {
							h_dir = -2;
							h_idx = 0;
							if (h_mo<6) h_mo = h_mo+7;
							mo_stop = 1;
						}
					}
					if (h_dir == 2) h_dir = 0;
					else if (h_dir > 11 && h_dir < 19) h_dir = 10;
				}
				e_x[q] = e_x[q]+1;
			}
		} else if (e_dir[q] < 0) {    
                        
                        // A falling enemy sinks 8 px per frame and drops two rows once past 23.
                        // Below row 5 it leaves play (e_stage -1); otherwise it lands and chases
                        // with icon 1 if the cell has footing, or keeps falling from offset 10.
                        // e_dir -1 and -2 also drift it one step left or right per frame.
                        if (e_y_gap[q]>23) {
                                e_y_gap[q] = 0;
                                e_y[q]++;
                                e_y[q]++;
                                if (e_y[q] > 5) e_stage[q] = -1;
                                else {
                                        e_att[q] = 1;
                                        e_et[q] = 1;
                                        e_tt[q] = 5;
                                        
                                        if (check_map(e_x[q]-1, e_y[q], 2) > 0) e_dir[q] = 0;
                                        else {
                                                e_att[q] = 0;
                                                e_y_gap[q] += 10;
                                        }
                                }
                        } else {
                                e_y_gap[q] += 8;
                        }
                        
                        if (e_dir[q] == -1) {
                                if (e_x[q] > 1) e_x[q]--;
                        } else if (e_dir[q] == -2) {
                                if (e_x[q] < 23) e_x[q]++;
                        }
                }
        }
	
        /**
         * Runs each frame while an enemy chases (e_att > 0). On the hero's row with no attack in
         * progress (e_w_dir 0) and within e_rng steps, it faces him and starts an attack, e_w_dir
         * ±19 for kind 6 or ±44 for kind 0, positive when the hero is to the left; e.g. a kind 6
         * at x 15 attacks a hero at x 10 (5 < 6). Farther away a chasing enemy steps toward him if
         * the next cell has footing.
         */
        public void att_hero(int q) {
		e_att_time[q]++;
                if (e_y[q] == h_y && e_w_dir[q]==0 && h_mo != 12) {
                        if (e_x[q] >= h_x) {
                                if (e_x[q]-h_x < e_rng[q]) { 
                                        e_att[q] = 11;
                                        e_mo[q] = 4;
                                        e_idx[q] = 1;
                                        e_mo_stop[q] = 1;
                                        e_dir[q] = 0;
                                        e_w_x[q] = e_x[q]-1;
                                        e_w_y[q] = e_y[q];
                                        if (e_k[q] == 6) e_w_dir[q] = 19;
                                        else if (e_k[q] == 0) e_w_dir[q] = 44;
                                } else {
                                        if (e_att[q] == 1 && check_map(e_x[q]-2, e_y[q], 2) >= 0) {
                                                e_x[q] = e_x[q]-1;
                                                e_mo[q] = 2;
                                        }
                                }
                        } else if (e_x[q] <= h_x) {
                                if (h_x-e_x[q] < e_rng[q]) { 
                                        e_att[q] = 12;
                                        e_dir[q] = 0;
                                        e_mo[q] = 4;
                                        e_idx[q] = 0;
                                        e_mo_stop[q] = 1;
                                        e_w_x[q] = e_x[q]+1;
                                        e_w_y[q] = e_y[q];
                                        if (e_k[q] == 6) e_w_dir[q] = -19;
                                        else if (e_k[q] == 0) e_w_dir[q] = -44;
                                } else {
                                        if (e_att[q] == 1 && check_map(e_x[q]+1, e_y[q], 2) >= 0) {
                                                e_x[q] = e_x[q]+1;
                                                e_mo[q] = 0;
                                        }
                                }
                        }
                }
                
                // After 30 frames of chasing the enemy gives up once the hero has left its row or
                // is in the h_mo 12 pose: it returns to wandering and shows icon 3.
                if (e_att_time[q] > 30 && (e_y[q] != h_y || h_mo == 12)) {
                        e_att_time[q] = 0;
                        e_att[q] = 0;
                        e_et[q] = 3;
                }
        }
        
        /**
         * Tests an enemy strike or projectile at (x, y) with reach w against the hero. Positive w
         * covers x from h_x-w-1 to h_x+w and pushes the hero left; negative w covers h_x+w to
         * h_x-w and pushes right; e.g. a projectile (w 2) at x 10 hits a hero at 8–13. Rising 10
         * px or more in a jump dodges it, with other limits while climbing, and a falling hero is
         * never hit.
         */
        public void check_h(int x, int y, int w, Graphics g, int q) {
                int i = 0;
                if (h_dem == 0 && y == h_y && h_dir > -1) {
                        if (h_mo != 10) {
                                if (w>0) { 
                                        if (h_x+w >= x && h_x-w-1 <= x && y_gap > -10) {
                                                i = -2;
                                        }
                                } else {
                                        if (h_x+w <= x && h_x-w >= x && y_gap > -10) {
                                                i = 2;
                                        }
                                }
                        } else if (h_dir == 8) {
                                if (w>0) { 
                                        if (h_x+w >= x && h_x-w-1 <= x && y_gap < 12) {
                                                i = -2;
                                        }
                                } else {
                                        if (h_x+w <= x && h_x-w >= x && y_gap < 12) {
                                                i = 2;
                                        }
                                }
                        } else if (w>0) { 
                                if (h_x+w >= x && h_x-w-1 <= x && y_gap > -13) {
                                        i = -2;
                                }
                        } else {
                                if (h_x+w <= x && h_x-w >= x && y_gap > -13) {
                                        i = 2;
                                }
                        }
                        // A hit removes the projectile by setting e_w_x to -10 even when god ≥ 100
                        // blocks the damage.
                        if (i != 0) {
				e_w_x[q] = -10;
				if (god < 100) {
                                        dec_hp(q);
                                        // Knockback is one step (i>>1 is ±1), skipped during jump
                                        // frames h_mo 6–10 and at the edges.
                                        if (h_x > 1 && h_x < 23 && (h_mo < 6 || h_mo > 10)) h_x = h_x+(i>>1);
                                        if (w > 0 && check_map(h_x-1, h_y, 2) < 0) {
                                                h_dir = -1;
                                                h_idx = 0;
                                                if (h_mo<6) h_mo = h_mo+7;
                                                mo_stop = 1;
                                        } else if (w<=0 && check_map(h_x, h_y, 2) < 0) {
                                                h_dir = -2;
                                                h_idx = 0;
                                                if (h_mo<6) h_mo = h_mo+7;
                                                mo_stop = 1;
                                        }
                                        if (h_dir == 4 || h_dir == 2) {
                                                h_dir = 0;
                                        } else  if (h_dir > 11 && h_dir < 19) {
                                                h_dir = 10;
                                        }
                                }
                        }
                }
        }
        
        /**
         * Kind 6 enemies take 20 health, every other kind 15; e.g. 130 health survives six kind 6
         * hits. The flash is drawn straight onto gg, and h_dem 6 starts the invulnerable blink
         * that draw_screen counts down. At 0 health h_dem becomes 99 and m_mode 0, which
         * draw_screen uses to count ten frames before game over.
         */
        public void dec_hp(int q) {
                int i = e_k[q];
                if (i==0) h_hp = h_hp-15;
                else if (i==6) h_hp = h_hp-20;
                else h_hp = h_hp-15;
                gg.drawImage(imgEff, h_x*move_gap_x+START_X, h_y*tile_size_y+y_gap+2, 33);
                h_dem = 6;
                draw_stat();
                if (h_hp <= 0) {
                        h_hp = 0;
                        h_dem = 99;
                        m_mode = 0;
                }
                MPlay(3);
        }
        
	/**
	 * Clears the two potion counters in the bottom bar and redraws pt[0] and pt[1]; counts stay
	 * within 0–9, so one digit fits each cleared 9×12 box.
	 */
	public void draw_pt() {
		gg.setColor(0);
		gg.fillRect(19, 268, 9, 12);
		gg.fillRect(47, 268, 9, 12);
		draw_int(gg, pt[0], 21, 270);
		draw_int(gg, pt[1], 49, 270);
	}
	
	/**
	 * Draws the objects placed on the current stage; kind k uses imgOB[k-1] (load_img 9 loads
	 * three) and kind 0 means collected.
	 */
	public void draw_ob(Graphics g) {
		for(int n=0;n<8;n++) {
			if (stage==(o_st[n])) {
				if (o_k[n] != 0) g.drawImage(imgOB[o_k[n]-1], o_x[n]*move_gap_x, o_y[n]*tile_size_y+8+gg_yy, 33);    
			}
		}
	}
	
	/**
	 * One play frame, called from paint: copies the background, draws objects and the hero, runs
	 * the ring effect, then draws and updates each enemy on this stage (AI, attacks, stun, death)
	 * and finally moves the hero's weapon. Enemy logic and hero damage therefore advance once per
	 * repaint.
	 */
	public void draw_screen(Graphics g) {
		g.drawImage(imgBuf, 0, 0, 20);
		draw_ob(g);
		// The hero is skipped on odd h_dem values, which makes the hurt countdown blink; 99 is
		// odd, so the dead hero is drawn by the next branch with frame 15 instead.
		if (h_dem%2==0) g.drawImage(imgHero[h_idx+h_mo], h_x*move_gap_x+START_X, h_y*tile_size_y+8+y_gap+gg_yy, 33);    
		else if (h_dem == 99) {
			g.drawImage(imgHero[15], h_x*move_gap_x+START_X, h_y*tile_size_y+8+y_gap+gg_yy, 33);
			// m_mode counts frames after death from 0 (set by dec_hp); at 10 play switches to the
			// game-over state and drops the hero frames.
			m_mode++;
			if (m_mode == 10) {
				h_dir = 100;
				ani_step = 0;
				state = -100;
				del_img(11);
				MPlay(1);
				call_vib(1000);
			}
		}
		// Walk animation: h_idx alternates 0/1 every frame unless mo_stop freezes it.
		if (mo_stop == 0) {
                        if (h_idx == 0) {
                                h_idx = 1;
                        } else if (h_idx == 1) {
                                h_idx = 0;
                        }
                }
		// Ring effect while god is 100 or more: two rings rise 4 px per frame and restart. Potions
		// start at 107 and end after four frames; special levels 1 and 2 start at 100 and after 11
		// frames hand over to state 33 to fire; level 3 starts at 200 and runs 65 frames, during
		// which god ≥ 100 blocks every enemy hit.
		if (god>99) {
			if (w_y2 != -10) g.drawImage(imgFF, h_x*move_gap_x+START_X, h_y*tile_size_y-w_y2+y_gap-9+gg_yy, 33);
			if (w_y1 != -10) g.drawImage(imgFF, h_x*move_gap_x+START_X, h_y*tile_size_y-w_y1+y_gap+1+gg_yy, 33);    
			w_y2=w_y2+4;
			w_y1=w_y1+4;
			if (w_y2 == 10) w_y2 = -10;
			if (w_y1 == 10) w_y1 = -10;
			god++;
			if (god > 110 && god < 200) {
				god = 0;
				if (special != 0) state = 33;
				else imgFF = null;
			} else if (god > 264) {
				god = 0;
				imgFF = null;
				System.gc();
                                special = 0;
			}
		}  
		// h_dem counts down from 6 to 0 after a hit; 99 (dead) is left alone.
		if (h_dem != 0 && h_dem < 10) h_dem--;
		    
		for(int n=0;n<10;n++) {
			// Only enemies on this stage, alive (e_k ≥ 0) and above row 7 are drawn and simulated;
			// the image index is kind + facing (0, 2, or 4 while attacking) + frame, except kind
			// 12, which has no facing.
			if (e_stage[n]==(stage) && e_k[n] > -1 && e_y[n] < 7) {
				if (e_k[n] != 12) {
					g.drawImage(imgEnemy[e_k[n]+e_mo[n]+e_idx[n]], e_x[n]*move_gap_x+START_X, e_y[n]*tile_size_y+8+e_y_gap[n]+gg_yy, 33);
				} else {
					g.drawImage(imgEnemy[e_k[n]+e_idx[n]], e_x[n]*move_gap_x+START_X, e_y[n]*tile_size_y+8+e_y_gap[n]+gg_yy, 33);
				}
				
				// e_tt counts down how long the icon chosen by e_et shows above the enemy: icon 4
				// bobs 4 px every other frame without a box, 5 is the box alone, the others a box
				// with imgE[e_et-1]. A negative e_tt draws the hit flash once.
				if (e_tt[n] > 0) {
					if (e_et[n] != 0) {
						if (e_et[n]!=4) {
							g.drawImage(imgE_box, ((e_x[n])*move_gap_x)+8+START_X, (e_y[n]*tile_size_y-29)+e_y_gap[n]+gg_yy, 33);
							if (e_et[n]!=5) g.drawImage(imgE[e_et[n]-1], ((e_x[n])*move_gap_x)+8+START_X, (e_y[n]*tile_size_y-35)+e_y_gap[n]+gg_yy, 33);
						} else g.drawImage(imgE[e_et[n]-1], ((e_x[n])*move_gap_x)+6+START_X, (e_y[n]*tile_size_y-29)+e_tt[n]%2*4+e_y_gap[n]+gg_yy, 33);
					}
					e_tt[n]--;
				} else if (e_tt[n] < 0) {
					g.drawImage(imgEff, e_x[n]*move_gap_x+START_X, e_y[n]*tile_size_y+e_y_gap[n]+3+gg_yy, 33);
					e_tt[n] = 0;
				}
				if (e_mo_stop[n] == 0) {
					if (e_idx[n] == 0) {
						e_idx[n] = 1;
					} else if (e_idx[n] == 1) {
						e_idx[n] = 0;
					}
				}

				// Attack phases counted by e_w_dir. Above 20 (kind 0, started at ±44) the shot
				// moves 2 steps per frame and is tested by check_h with reach 2; at 32 the enemy
				// resumes chasing and walking, and at 21 the phase ends, 23 frames in all. Below
				// 20 (kind 6, started at ±19) frames 18–16 draw the strike, tested once at 18 with
				// reach 5; at 12 walking resumes, at 6 chasing, and below 3 it ends. Negative
				// values mirror this to the right.
				if (e_w_dir[n]>20) {  
					e_w_dir[n]--;
					if (e_w_x[n]>0) {
						e_w_x[n] = e_w_x[n]-2;
						g.drawImage(imgBim, e_w_x[n]*move_gap_x+START_X, e_w_y[n]*tile_size_y-10+gg_yy, 33);
						check_h(e_w_x[n], e_w_y[n], 2, g, n);
					}
					if (e_w_dir[n]<22) {
						e_w_dir[n] = 0;
					} else if (e_w_dir[n] == 32) {
						if (e_dir[n] > -1) e_att[n] = 1;
						e_mo[n] = 2;
						e_mo_stop[n] = 0;
					}
				} else if (e_w_dir[n]<-20) {  
					e_w_dir[n]++;
					if (e_w_x[n]<23 && e_w_x[n]>0) {
						e_w_x[n] = e_w_x[n]+2;
						g.drawImage(imgBim, e_w_x[n]*move_gap_x+START_X, e_w_y[n]*tile_size_y-10+gg_yy, 33);
						check_h(e_w_x[n], e_w_y[n], -2, g, n);
					}
					if (e_w_dir[n]>-22) {
						e_w_dir[n] = 0;
					} else if (e_w_dir[n] == -32) {
						if (e_dir[n] > -1) e_att[n] = 1;
						e_mo[n] = 0;
						e_mo_stop[n] = 0;
					}
				} else if (e_w_dir[n]<20 && e_w_dir[n]>0) {
					e_w_dir[n]--;
					if (e_w_dir[n]<3) e_w_dir[n] = 0;
					else if (e_w_dir[n] == 6) {
						if (e_dir[n] > -1 && e_att[n] > -1) e_att[n] = 1;
					} else if (e_w_dir[n] == 12) {
						e_mo[n] = 2;
						e_mo_stop[n] = 0;
					} else if (e_w_dir[n]>15) {
						if (e_w_dir[n] == 18) check_h(e_w_x[n], e_w_y[n], 5, g, n);
						g.drawImage(imgE_att[0], e_x[n]*move_gap_x-20+START_X, e_y[n]*tile_size_y+e_y_gap[n]-4+gg_yy, 33);
					}
				} else if (e_w_dir[n] > -20) {
					e_w_dir[n]++;
					if (e_w_dir[n] > -3) e_w_dir[n] = 0;
					else if (e_w_dir[n] == -6) {
						if (e_dir[n] > -1 && e_att[n] > -1) e_att[n] = 1;
					} else if (e_w_dir[n] == -12) {
						e_mo[n] = 0;
						e_mo_stop[n] = 0;
					} else if (e_w_dir[n] < -15) {
						if (e_w_dir[n] == -18) check_h(e_w_x[n], e_w_y[n], -5, g, n);
						g.drawImage(imgE_att[1], e_x[n]*move_gap_x+20+START_X, e_y[n]*tile_size_y+e_y_gap[n]-4+gg_yy, 33);
					}
				}
				// Hop after a hit: e_y_gap -3 returns to 0 in one frame while the enemy slides one
				// step away (e_att -1 right, otherwise left). With no footing at the new cell it
				// starts falling; otherwise it is stunned with e_att -6.
				if (e_y_gap[n]!=0 && e_dir[n] > -1) {
					e_y_gap[n] = e_y_gap[n]+3;
					if (e_att[n] == -1) {
						if (e_x[n] < 23) e_x[n]++;
					} else if (e_x[n] > 1) e_x[n]--;
					if (check_map(e_x[n], e_y[n], 2) < 0) {
						if (e_att[n] == -1) e_dir[n] = -2;
						else e_dir[n] = -1;
						e_att[n] = 0;
						e_tt[n] = 0;
					} else {
						e_tt[n] = 2;
						e_att[n] = -6;
					}
					e_et[n] = 0;
				}
				// e_ai counts frames; when it reaches e_ai_time an idle, non-chasing enemy first
				// looks for the hero and only if that fails picks a new behaviour and restarts the
				// count.
				if (e_dir[n] > -1 && e_att[n] > -1) {
					e_ai[n]++;
					if (e_ai[n] >= e_ai_time[n]) {    
						if (e_att[n] == 0) {
							find_hero(n, 0, 0);  
							if (e_att[n] == 0) {
								nor_ai(n, 0, 0);
								e_ai[n] = 0;
							}
						}
					}
				}
				// e_att 0 wanders and may spot the hero after moving, a positive value chases or
				// attacks, a negative value is a stun: it counts up each frame with the health bar
				// shown, e.g. -6 → -1 over five frames, then becomes 1 so the enemy chases again.
				if (e_att[n] == 0) { 
					act_en(n);   
					if (e_dir[n] > -1) find_hero(n, 0, 0);
				} else if (e_att[n] > 0) {    
					if (e_dir[n] > -1) att_hero(n);
				} else {
					e_att[n] = e_att[n]+1;
					g.setColor(0xffff00);
					g.fillRect(e_x[n]*move_gap_x-11+START_X, e_y[n]*tile_size_y-45+gg_yy, 23, 5);
					g.setColor(0xd8da00);
					g.fillRect(e_x[n]*move_gap_x-11+START_X, e_y[n]*tile_size_y-42+gg_yy, 23, 2);
					g.setColor(0xff0000);
					// The red fill scales to 23 px, e.g. 30 of 59 health fills 23*30/59 = 11 px.
					g.fillRect(e_x[n]*move_gap_x-11+START_X, e_y[n]*tile_size_y-45+gg_yy, 23*e_hp[n]/e_max_hp[n], 5);
					g.setColor(0xd40000);
					g.fillRect(e_x[n]*move_gap_x-11+START_X, e_y[n]*tile_size_y-42+gg_yy, 23*e_hp[n]/e_max_hp[n], 2);
					g.setColor(0);
					g.drawRect(e_x[n]*move_gap_x-11+START_X, e_y[n]*tile_size_y-45+gg_yy, 23, 5);
					if (e_att[n] == -1 ) {
						e_att[n] = 1;
					}
				}
			} else if (e_k[n] > -1) {
				// A chasing enemy on another stage keeps walking toward the current one and enters
				// at the far edge (x 23 when its stage number is higher, x 1 otherwise), ending
				// its chase; if the hero has left its row it stops chasing first.
				if (e_att[n] != 0) {    
					if (e_y[n] != h_y) {
						e_att[n] = 0;
						e_w_dir[n] = 0;
						e_mo[n] = 2;
					}
					if (e_stage[n] > stage) {
						e_x[n] = e_x[n]-1;
						if (e_x[n] < 2) {
							e_x[n] = 23;
							e_w_dir[n] = 0;
							e_att[n] = 0;
							e_mo[n] = 2;
							e_stage[n] = stage;
						}
					} else {
						e_x[n] = e_x[n]+1;
						if (e_x[n] > 22) {
							e_x[n] = 1;
							e_w_dir[n] = 0;
							e_att[n] = 0;
							e_mo[n] = 0;
							e_stage[n] = stage;
						}
					}
				}
			} else if (e_k[n] < 0 && e_stage[n]>0) {
				// Death countdown from -10: -9 and -8 draw dead1, -5 and -4 draw dead0, and at -4
				// the enemy leaves the stage and the hero gains 7 mana, capped at 100 (e.g. 95 →
				// 100).
				e_k[n] = e_k[n]+1;
				if (e_k[n] < -7) g.drawImage(imgDead[1], e_x[n]*move_gap_x+START_X, e_y[n]*tile_size_y+11+e_y_gap[n]+gg_yy, 33);
				else if (e_k[n] > -6) {
					g.drawImage(imgDead[0], e_x[n]*move_gap_x+START_X, e_y[n]*tile_size_y+11+e_y_gap[n]+gg_yy, 33);
					if (e_k[n] == -4) {
						e_stage[n] = -1;
						mp = mp+7;
						if (mp > max_mp) mp = max_mp;
						draw_stat();
					}
				}
			}
		}
                int tt = 0;
		// Weapon flight. Level 1 strikes once at the adjacent step and ends. Higher levels fly out
		// 2 steps per frame, testing each position, until a hit or until w_dir exceeds w_rng, then
		// come back 2 steps per frame and vanish within 2 steps of the hero; e.g. level 2 flies
		// three frames out, 6 steps. At the turn the hero's throwing frame returns to the facing
		// frame unless he is climbing or falling.
		if (w_dir != 0) {
			if (w_dir>0) {
                                if (w_rng>1) {
                                        if (w_dir<10) {
                                                w_x = w_x+2;
                                                tt = check_att(w_x, w_y, 1);
                                                if (w_dir>w_rng || tt > 0) {
                                                        w_dir = 10;
                                                        if (h_dir != 8 && h_dir != 6 && h_dir != -2) h_mo = 0;
                                                        if (h_dir != -2) mo_stop = 0;
                                                }
                                        } else {
                                                w_x = w_x-2;
                                                if (w_x<=h_x+2) w_dir = -1;
                                        }
                                        w_dir++;
                                } else {
                                        tt = check_att(w_x+1, w_y, 1);
                                        w_dir = 0;
                                        if (h_dir != 8 && h_dir != 6 && h_dir != -2) h_mo = 0;
                                        if (h_dir != -2) mo_stop = 0;
                                }
                        } else {
                                if (w_rng>1) {
                                        if (w_dir>-10) {
                                                w_x = w_x-2;
                                                tt = check_att(w_x, w_y, -1);
                                                if (-w_dir>w_rng || tt > 0) {
                                                        w_dir = -10;
                                                        if (h_dir != 8 && h_dir != 6 && h_dir != -1) h_mo = 2;
                                                        if (h_dir != -1) mo_stop = 0;
                                                }
                                                
                                        } else {
                                                w_x = w_x+2;
                                                if (w_x>=h_x-2) w_dir = 1;
                                        }
                                        w_dir--;
                                } else {
                                        tt = check_att(w_x-1, w_y, -1);
                                        w_dir = 0;
                                        if (h_dir != 8 && h_dir != 6 && h_dir != -1) h_mo = 2;
                                        if (h_dir != -1) mo_stop = 0;
                                }
                        }
                        // Level 1 draws a swing frame on the facing side; higher levels draw the
                        // thrown image at w_x on the hero's row.
                        if (w_rng>1) { 
                                g.drawImage(imgDD, w_x*move_gap_x+START_X, h_y*tile_size_y+y_gap-3+gg_yy, 33);
                        } else if(h_mo == 0) {
                                g.drawImage(imgDDD[0], w_x*move_gap_x+START_X+9, h_y*tile_size_y+y_gap-8+gg_yy, 33);
                        } else if(h_mo == 2) {
                                g.drawImage(imgDDD[1], w_x*move_gap_x+START_X-9, h_y*tile_size_y+y_gap-8+gg_yy, 33);
                        }
		}
	}
        	
	/**
	 * Dispatches on screen; many branches also advance state (frame counters, screen changes,
	 * asset loads), so each repaint is a step of the game, not only a redraw.
	 */
	public void paint(Graphics gg) {    
		if (screen==10) {
			if (state==1) {
				draw_screen(gg);
				// The button strip and counters are drawn only when p_mode is not 2: on the first
				// frame after init_game (p_mode 0, which also starts the state 0 animation) or
				// after the in-game menu or showNotify (p_mode 100).
				if (p_mode !=2) {
					    
					draw_img("ui", 0, 256, 20);
					gg.setColor(0);    
					gg.fillRect(0, 293, 240, 30);    
					gg.drawImage(imgOp, btn_r_x, btn_y, 24);
					gg.drawImage(imgPause, 5, btn_y, 20);
					    
					draw_pt();       
					draw_stat();
					if (p_mode == 0) {
						state = 0;
					}
					p_mode = 2;
					System.gc();
				}
				// While msg is set (by the up key below a code 58 cell) a message box is drawn
				// below the play field each frame; the down key clears it.
				if (msg!=null) {
					this.gg.setColor(0xa57300);
                                      	this.gg.fillRect(0, 219, 240, 37);
                                       	this.gg.drawImage(imgConCon, 0, 219, 20);
                                       	this.gg.setColor(0xffffff);
					if (msg == "shop") {
						this.gg.drawImage(imgIkey, 120, 241, 3);  
					}
				}
			} else if (state==0) {
				// Start animation: two "go" images at frames 3 and 7, and at 11 motion fields are
				// cleared and play begins (state 1).
				ani_step++;
				if (ani_step == 3) draw_img("go", 104, 91, 17);
				if (ani_step == 7) draw_img("go", 142, 123, 17);   
				if (ani_step == 11) {
					tmp_move = 0;
					auto_move =    0;
					key_pp     = false;
					sadari     =    0;
					h_idx      =    0;
					h_mo         =       0;
					h_dir        =      0;
					h_dem        =   0;
					y_gap        =   0;
					mo_stop      =  0;
					System.gc();
					state = 1;
				}
			} else if (state == 33) {
				// Special attack handoff: the pillar starts at the hero's position on screen 20,
				// which run advances every 6 ms.
				screen = 20;    
				w_x = w_x1 = h_x;     
                                w_y = w_y1 = h_y;
				imgFF = null;
				load_img(20);
				ani_step = 0;
			} else if (state == -100) {
				// Game over: black bars close in 14 px per frame from top and bottom for four
				// frames, "game" and "over" appear at frames 5 and 10, and at 11 the main menu
				// opens with the second row (m_mode 1) selected.
				gg.setColor(0);  
                               	if (ani_step <5) {
                                      	gg.fillRect(0, 0, 240, ani_step*14);
                                      	gg.fillRect(0, 256-ani_step*14, 240, ani_step*14);
                               	} else if (ani_step == 5) {
                                       	draw_img("game",102,100,3);
                               	} else if (ani_step == 10) {
                                       	draw_img("over",138,145,3);
                               	} else if (ani_step == 11) {
					goto_menu();        
					m_mode = 1;
					return;
				}
				ani_step++;
			} else if (state == 10) {  
                                // Item popup: after two frames the loop parks and the popup stays
                                // until a key resumes play.
                                ani_step++;
				if (ani_step == 2) game_on = false;
			}
		} else if (screen==20) {
			// Special attack: level 1 sends one pillar 2 steps per frame in the facing direction
			// (h_mo 2 faces left), level 2 sends two pillars both ways (w_dir 0).
			if (special==1) {
				if (h_mo==2) {
					w_x = w_x-2;
					w_dir = -1;
					gg.drawImage(imgPil, w_x*move_gap_x+START_X-4, w_y*tile_size_y+gg_yy, 33);
                                } else {
                                        w_x = w_x+2;
					w_dir = 1;
					gg.drawImage(imgPil, w_x*move_gap_x+START_X+4, w_y*tile_size_y+gg_yy, 33);
                                }
			} else if (special==2) {    
				w_x = w_x-2;
				w_x1 = w_x1+2;
				w_dir = 0;
				gg.drawImage(imgPil, w_x*move_gap_x-5+START_X, w_y*tile_size_y+gg_yy, 33);
				gg.drawImage(imgPil, w_x1*move_gap_x+5+START_X, w_y*tile_size_y+gg_yy, 33);
                        }
                        
                        // After ten frames every enemy slot on the hero's row and on the pillar's
                        // side, except kind 12, is hit once: pushed a step, briefly stunned and
                        // damaged (special-1)*20+31, i.e. 31 at level 1 and 51 at level 2; then
                        // play resumes on screen 10.
                        if (ani_step > 10) {
                                int dmg_q = 0;
                                for (int n=0; n<12; n++) {
                                        if (stage==(e_stage[n]) && e_y[n]==w_y && e_k[n]>-1 && e_k[n]<12 && special < 3) {
                                                if ((w_dir==-1 || w_dir==0) && h_x>=e_x[n]) {
                                                        dmg_q = -1;
                                                        MPlay(3);
                                                } else if ((w_dir==1 || w_dir==0) && h_x<=e_x[n]) {
                                                        dmg_q = 1;
                                                        MPlay(3);
                                                }
                                        }
                                        if (dmg_q != 0) {
                                                if (dmg_q == 1) {
                                                        if (e_x[n] < 23) {
							        e_x[n] = e_x[n]+dmg_q;
							        e_y_gap[n] = -3;   
                                                        }
                                                } else {
						        if (e_x[n] > 0) {
							        e_x[n] = e_x[n]+dmg_q;
							        e_y_gap[n] = -3;    
                                                        }
                                                }
						e_att[n] = dmg_q-2;
						e_tt[n] = -1;
                                                e_hp[n] = e_hp[n]-((special-1)*20+31);
						if (e_hp[n] < 1) e_k[n] = -10;
						dmg_q = 0;
					}
				}
				w_dir = 0;
                                state = 1;
                                del_img(20);
                                draw_stat();
                                screen = 10;
                                special = 0;
                        }
                } else if (screen==2) {
                        gg.drawImage(imgLogo, 0, 0, 20);
                        gg.setColor(0);
                        gg.fillRect(0, 293, 240, 30);
                        // On the first tick the loop is parked and ani_step set to 2, so later
                        // menu frames come from repaints requested by keyPressed, which also needs
                        // ani_step > 1.
                        if (ani_step == 1) {
                                game_on = false;
                                ani_step++;
                        }
                        gg.setColor(0xcfcfcf);
                        if (menu_mode==0) {
                                // Rows are 23 px apart; the highlighted one is m_mode, 0–4 in the
                                // full menu and 0–1 in the short one.
                                for (int n=0; n<5; n++) {
                                        gg.fillRect(152, 133+n*23, 99, 12);
                                }
                                gg.setColor(0xf9f900);
                                gg.fillRect(152, 133+m_mode*23, 99, 12);	
                                gg.drawImage(imgOk, btn_r_x, btn_y, 24);
                                gg.drawImage(imgPlay, 5, btn_y, 20);
                        } else if (menu_mode==1) {
                                for (int n=0; n<2; n++) {
                                        gg.fillRect(152, 133+n*23, 99, 12);
                                }
                                gg.setColor(0xf9f900);
                                gg.fillRect(152, 133+m_mode*23, 99, 12);	
                                gg.drawImage(imgOk, btn_r_x, btn_y, 24);
                                gg.drawImage(imgOp, 5, btn_y, 20);
                        }
                        gg.drawImage(imgLL, 134, 126, 20);   
                } else if (screen==100) {
			gg.setColor(0);    
			gg.fillRect(0, 293, 240, 30);    
			draw_mback(gg);
			gg.drawImage(imgPT, 39, 111, 20);
			// In-game menu: cursor m_mode 1–5 steps 21 px, and the sound toggle shows on or off
			// from vol.
			gg.drawImage(imgCheck, 19, m_mode*21+92, 20);
			if (vol==0) {    
				gg.drawImage(imgOff, 157, 155, 20);
			} else {
				gg.drawImage(imgOn, 118, 155, 20);
                        }
			gg.drawImage(imgOk, btn_r_x, btn_y, 24);
			    
		} else if (screen == 51) {
			gg.drawImage(imgPT, 120, 20, 17);
			gg.setColor(0);
			gg.fillRect(0, 293, 240, 30);
			gg.setColor(0xffffff);
			// Shop layout: m_mode is the action row (0 buy, 1 describe, 2 leave, 18 px apart),
			// ani_step the item column 0–4 (32 px apart), whose price is drawn next to the gold.
			gg.drawRect(163, 65+18*m_mode, 54, 16);
			gg.fillRect(41+32*ani_step, 151, 26, 26);    
			gg.drawImage(imgOk, btn_r_x, btn_y, 24);
			for (int n = 0; n< 5; n++) {
				gg.drawImage(imgHero[n], 54+n*32, 164, 3);
			}    
			draw_int(gg, item_p[ani_step], 81, 194);
			draw_int(gg, gold, 188, 194);
			draw_pt();
			gg.setColor(0xffffff);
			// Each msg code selects a text image and is cleared after one paint; the shop repaints
			// only on keys, so the text stays until the next key.
			if (msg != null) {
				if (msg == "aaaa") {
					draw_img("s_txt0", 120, 225, 3);
				} else if (msg == "bbbb") {
					draw_img("s_txt1", 120, 225, 3);
				} else if (msg == "wel") {
					draw_img("s_txt2", 120, 225, 3);
				} else if (msg == "ppp") {
					draw_img("s_txt3", 120, 225, 3);
				} else if (msg == "not") {
					draw_img("s_txt4", 120, 225, 3);    
				} else if (msg == "hfull") {
					draw_img("s_txt5", 120, 225, 3);    
				} else if (msg == "mfull") {
					draw_img("s_txt6", 120, 225, 3);    
				} else if (msg == "p3r2") {
					draw_img("s_txt7", 120, 225, 3);
				} else if (msg == "p5r3") {
					draw_img("s_txt8", 120, 225, 3);
				} else if (msg == "p7r4") {
					draw_img("s_txt9", 120, 225, 3);
				}
				else if (msg == "Heal") {
					draw_img("heal", 120, 225, 3);
				}
				else if (msg == "Mana") {
					draw_img("mana", 120, 225, 3);
				}
				msg = null;
			}
		} else if (screen==77) {        
                        draw_screen(gg);
                        if (b_step == 1000) {
                                gg.drawImage(imgBuf, 0, 0, 20);
                                gg.setColor(0);
                                gg.fillRect(0, 293, 240, 30);
                                draw_img("ui", 0, 256, 20);
                                gg.drawImage(imgOp, btn_r_x, btn_y, 24);
                                draw_pt();
                                draw_stat();
                                System.gc();
				b_step = 1001;
                        }
                        
			// While the first message shows, the strip offers OK and skip buttons.
			if (m_mode == 0) {
				gg.setColor(0);    
				gg.fillRect(0, btn_y-1, 240, 50);    
				gg.drawImage(imgOk, 120, btn_y, 17);
				gg.drawImage(imgSkip, btn_r_x, btn_y, 24);
			}
                        
			// strSN[1] holds one speaker digit per message; the current digit picks portrait
			// sn(d-1): speaker 1 at the left with text at x 45, others at the right (BOTTOM|LEFT
			// at x 207) with text at x 8.
			char[] eff = strSN[1].toCharArray();
			int[] xx = new int[eff.length];
			for (int a=0; a<xx.length; a++) {
				xx[a] = Integer.parseInt(String.valueOf(eff[a]));
			}
                        
			// Lines of a message are separated by '|'
			int dd = strSN[m_mode+2].indexOf("|");
                        int s3 = 0;
                        int dim = 0;
			if (dd>0) {
				dim = 2;
				s3 = strSN[m_mode+2].indexOf("|",dd+1);
				if (s3>0) dim = 3;
			} else {
				dim = 1;
			}
			    
			int xa = 207;
			int ya = 8;
			gg.setColor(0xa57300);
			gg.fillRect(0, 199, 240, 57);
			gg.drawImage(imgConCon, 0, 199, 20);
                        
			if (xx[m_mode] == 1) {
				xa = 0;
				ya = 45;
			}
                        
			draw_img("sn" + (xx[m_mode]-1), xa, 256, 36);
                        
			gg.setColor(0xFFFFFF);
                        
			if (dim == 3) {
				gg.drawString(strSN[m_mode+2].substring(0, dd), ya, 221, 20);
				gg.drawString(strSN[m_mode+2].substring(dd+1, s3), ya, 234, 20);
				gg.drawString(strSN[m_mode+2].substring(s3+1), ya, 247, 20);
			} else if (dim == 2) {
				gg.drawString(strSN[m_mode+2].substring(0, dd), ya, 211, 20);
				gg.drawString(strSN[m_mode+2].substring(dd+1), ya, 229, 20);
			} else if (dim == 1) {
				gg.drawString(strSN[m_mode+2], ya, 220, 20);
			}
		} else if (screen == 311) {
			// Shows the loading image for one frame; screen 333 does the loading on the next tick.
			draw_img("load", 120, 146, 3);
			screen = 333;
		} else if (screen == 444) {
			// Chapter end: m_mode 100 leads to the chapter-change cutscene (110), 200 to the
			// closing one (115).
			if (m_mode == 100) screen = 110;
			else if (m_mode == 200) screen = 115;
			ani_step = 0;
			MPlay(1);
		} else if (screen==-2) {    
			draw_mback(gg);
			// Help page b_step 0–4; page 4 is centred.
			if (b_step != 4) draw_img("help" + b_step, 35, 103, 20);
			else draw_img("help" + b_step, 120, 103, 17);   
			draw_img("ch1", 9, 213, 20);
			draw_img("ch", 231, 213, 24);
                } else if (screen==-3) {
			draw_mback(gg);
			gg.drawImage(imgM_menu, 39, 102, 20);
			if (vol==0) {    
        			gg.drawImage(imgOff, 137, 122, 20);
                        } else {
			        gg.drawImage(imgOn, 98, 122, 20);
                        }
			if (vib==1) gg.drawImage(imgOn, 98, 168, 20);
                        if (vib==0) gg.drawImage(imgOff, 137, 168, 20);
			for (int a=0; a<h_speed; a++) {
				gg.setColor(0xed145b);
				gg.fillRect(126+a*7, 197, 4, 8);    
				gg.setColor(0xffa6c6);
				gg.fillRect(126+a*7, 197, 3, 6);    
			}
			// game_speed is derived from h_speed on every options paint, e.g. speed 4 sleeps 41 ms
			// per play frame.
			if (h_speed == 1) {
				game_speed = 85;    
			} else if (h_speed == 2) {
				game_speed = 67;
			} else if (h_speed == 3) {
				game_speed = 55;
			} else if (h_speed == 4) {
				game_speed = 41;
			} else if (h_speed == 5) {
				game_speed = 27;
			}
			// Options cursor p_mode 0–2 (sound, vibration, speed), rows 46 px apart.
			gg.drawImage(imgCheck, 19, p_mode*46+108, 6);
                } else if (screen == -4) {
			draw_mback(gg);
			try {
				gg.drawImage(Image.createImage("/about.png"), 119, 97, 17);
			} catch (Exception e) {
			}
                } else if (screen == 200) {    
                        // Prologue script keyed on ani_step: each range of frames moves the hero
                        // and two enemies, sets icons through e_et/e_tt (here e_tt is the icon's x
                        // column) and draws extra cast; at frame 118 the prologue images are
                        // released and loading continues with m_mode 3, a fresh game. Key -7 jumps
                        // to frame 117.
                        int yy = -26;
                        int ty = -13;
                        gg.drawImage(imgBuf, 0, 15, 20);
                        gg.setColor(0);    
                        gg.fillRect(0, 293, 240, 30);
                        gg.setColor(0x7eb5ff);
                        gg.fillRect(0, 0, 240, 16);
                        gg.drawImage(imgSkip, btn_r_x, btn_y, 24);
                        if (ani_step != 1) {
                                if (ani_step < 5) {
                                        h_x++;
                                        e_x[0]--;
                                } else if (ani_step < 13) {
                                        e_et[0] = 5;
                                        e_tt[0] = 13;
                                } else if (ani_step < 21) {
                                        e_tt[0] = 16;
                                } else if (ani_step < 29) {
                                        e_et[0] = 6;
                                        e_tt[0] = 13;
                                } else if (ani_step < 34) {
                                        h_mo = 2;
                                        h_x--;
                                } else if (ani_step < 45) {
                                        h_mo = 4;
                                        h_idx = 0;
                                        mo_stop = 1;
                                        e_et[0] = 4;
                                        e_tt[0] = 6;
                                } else if (ani_step < 56) {
                                        e_x[1]--;
                                        gg.drawImage(imgEnemy[4+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x-5, 93-yy, 33);
                                        gg.drawImage(imgEnemy[8+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x+44, 93-yy, 33);
                                } else if (ani_step < 62) {
                                        gg.drawImage(imgEnemy[4+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x-5, 93-yy, 33);
                                        gg.drawImage(imgEnemy[8+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x+44, 93-yy, 33);
                                        e_et[1] = 1;
                                        e_tt[1] = 16;
                                } else if (ani_step < 72) {
                                        e_x[1]++;
                                        e_x[0]++;
                                        gg.drawImage(imgEnemy[2+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x-5, 93-yy, 33);
                                        gg.drawImage(imgEnemy[6+e_mo[0]+e_idx[0]], e_x[1]*move_gap_x+44, 93-yy, 33);
                                        e_et[1] = 1;
                                        e_tt[1]++;
                                } else if (ani_step < 77) {
                                        e_x[2]++;
                                        e_x[0]++;
                                        gg.drawImage(imgEnemy[13+e_mo[0]+e_idx[0]], e_x[0]*move_gap_x-275, 93-yy, 33);
                                } else if (ani_step < 83) {
                                        h_mo = 0;
                                        mo_stop = 0;
                                        e_et[0] = 2;
                                        e_tt[0] = 7;
                                        gg.drawImage(imgEnemy[13+e_mo[0]+e_idx[0]], e_x[0]*move_gap_x-275, 93-yy, 33);
                                } else if (ani_step < 90) {
                                        h_mo = 2;
                                        e_et[0] = 3;
                                        gg.drawImage(imgEnemy[13+e_mo[0]+e_idx[0]], e_x[0]*move_gap_x-275, 93-yy, 33);
                                } else if (ani_step < 96) {
                                        e_et[0] = 0;    
                                        e_et[1] = 1;
                                        e_tt[1] = 4;
                                        gg.drawImage(imgEnemy[13+e_mo[0]+e_idx[0]], e_x[0]*move_gap_x-275, 93-yy, 33);
                                } else if (ani_step < 118) {
                                        h_mo = 0;
                                        h_x++;
                                        e_x[0]++;
                                        e_et[1] = 0;
                                        gg.drawImage(imgEnemy[13+e_mo[0]+e_idx[0]], e_x[0]*move_gap_x-275, 93-yy, 33);
                                } else {
					del_img(200);
					draw_img("load", 120, 146, 3);
					m_mode = 3;
					screen = 333;
                                }
                        }
			if (ani_step < 118) {
				for (int n=0; n<2; n++) { 
					if (e_et[n] != 0) {
						if (e_et[n] == 4) gg.drawImage(imgE[e_et[n]-1], e_tt[n]*move_gap_x+10, 64+2-ani_step%2*2-ty, 33);
						else if (e_et[n] == 6) {
							gg.drawImage(imgE[4], e_tt[n]*move_gap_x+7, 63+h_y-ty, 33);   
							// Icon 6 rises 1 px per frame using h_y, set to 0 when the prologue
							// starts, as its offset.
							h_y--;
						} else {
							gg.drawImage(imgE_box, e_tt[n]*move_gap_x+8, 63-ty, 33);   
							if (e_et[n] != 5 ) gg.drawImage(imgE[e_et[n]-1], e_tt[n]*move_gap_x+8, 57-ty, 33);
						}
					}
				}
				gg.drawImage(imgHero[h_idx+h_mo], h_x*move_gap_x, 93-yy, 33);
				gg.drawImage(imgEnemy[e_idx[0]+e_mo[0]], e_x[0]*move_gap_x, 93-yy, 33);
				if (mo_stop == 0) {
					if (h_idx == 0) {
						h_idx = 1;
					} else {
						h_idx = 0;
					}
				}
				if (e_mo_stop[0] == 0) {
					if (e_idx[0] == 0) {
						e_idx[0] = 1;
					} else {
						e_idx[0] = 0;
					}
				}
			}
			ani_step++;
		} else if (screen == 110) {
			// Chapter-change cutscene: frame 0 loads sprites and the 10×9 map of stage 201; frames
			// 1–58 walk the cast across; then the 240×256 play buffer is restored and loading
			// continues, with m_mode 100, into init_game.
			int yy = -26;
			if (ani_step == 0) {
				load_img(13);
				load_img(15);
				load_img(12);
				h_x = -22;
				e_x[0] = -9;
				e_x[1] = -3;
				e_x[2] = -6;
				e_y[2] = 93;
				e_x[3] = -25;
				e_x[4] = 21;
				e_y[4] = 44;
				e_k[0] = 0;
				e_k[1] = 6;
				e_idx[0] = 0;
				h_mo = 0;
				y_gap = 0;
				mo_stop = 0;
				// stage 201 is above 100, so make_map2 reads /201.map.
				stage = 201;
				make_map2();    
				make_buf2();
			} else if (ani_step < 59) {
				gg.drawImage(imgBuf, 0, 39, 20);
				gg.setColor(0x7eb5ff);    
				gg.fillRect(0, 0, 240, 39);    
				gg.setColor(0);
				gg.fillRect(0, 293, 240, 30);
				if (ani_step < 37) {
					for (int n=0; n<4;n++) e_x[n]++;
					h_x++;
				} else if (ani_step < 43) {
					gg.drawImage(imgE_box, h_x*move_gap_x-12, 74-yy, 33);
					gg.drawImage(imgE[0], h_x*move_gap_x-12, 69-yy, 33);
					e_x[4]++;
				} else if (ani_step < 60) {
					e_x[3]++;
					h_x++;
				}
				for (int n=0; n<2;n++) gg.drawImage(imgEnemy[e_k[n]+h_idx], e_x[n]*move_gap_x+2, 117-yy, 33);
				gg.drawImage(imgOB[h_idx], e_x[2]*move_gap_x+2, e_y[2]+24-yy, 33);
				gg.drawImage(imgOB[h_idx+2], e_x[3]*move_gap_x, 117-yy, 33);
				if (m_mode%2==0) gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x-7, e_y[4]+17, 33);
				gg.drawImage(imgHero[e_idx[0]+h_mo], h_x*move_gap_x, 93+y_gap+24-yy, 33);
				if (h_idx == 0) {
					h_idx = 1;
				} else {
					h_idx = 0;
				}
				if (mo_stop == 0) {
					if (e_idx[0] == 0) {
						e_idx[0] = 1;
					} else {
						e_idx[0] = 0;
					}
				}            
			} else {
				imgBuf = null;    
				System.gc();
				try {
					imgBuf = Image.createImage(240, 256);    
					buf_g = imgBuf.getGraphics();
				} catch(Exception err) {
				}
				del_img(15);
				draw_img("load", 120, 146, 3);
				screen = 333;
			}
			ani_step++;
		} else if (screen == 115) {
			// Closing cutscene on the map of stage 301: 170 frames of scripted moves, throws and
			// jumps (mo_stop picks the hero action for each range), a health bar for e_hp[4]
			// dropping 100 → 90 → 70 → 50 → 0, and a closing fade. m_mode becomes 201 during
			// frames 68–107, so the loading step that follows returns to the main menu.
			int yy = -26;
			if (ani_step == 0) {
				load_img(15);
				h_x = -2;    
				w_x = 138;
				e_x[0] = -9;
				e_x[1] = -3;
				e_x[2] = 21;
				e_y[2] = 45;
				e_x[3] = -25;
				e_x[4] = 12;
				e_y[4] = 93;
				e_y[5] = 29;
				e_k[0] = 0;
				e_k[1] = 6;
				e_max_hp[4] = e_hp[4] = 100;
				e_idx[0] = 0;
				h_mo = 0;
				y_gap = 0;
				mo_stop = 0;
				stage = 301;
				make_map2();    
				make_buf2();
			} else if (ani_step < 170) {
				gg.drawImage(imgBuf, 0, 39, 20);
				gg.setColor(0x7eb5ff);    
				gg.fillRect(0, 0, 240, 39);    
				gg.setColor(0);
				gg.fillRect(0, 293, 240, 30);
				if (ani_step < 5) {
					h_x++;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 10) {
					mo_stop = 3;
					h_x++;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 15) {
					mo_stop = 4;
					h_x++;
					if (ani_step > 12) {
						e_x[4]++;
						e_hp[4] = 90;
					}
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 20) {
					mo_stop = 1;
					if (ani_step == 18) {
						e_x[4] = e_x[4]+2;
						e_hp[4] = 70;
					}
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 24) {
					mo_stop = 2;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 29) {
					mo_stop = 1;
					if (ani_step == 27) {
						e_x[4] = e_x[4]+2;
						e_hp[4] = 50;
					}
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 33) {
					mo_stop = 2;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 38) {
					mo_stop = 6;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 43) {
					mo_stop = 7;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 49) {
					mo_stop = 5;
					gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
					for (int n=0; n<ani_step-42; n++) gg.drawImage(imgPil1, h_x*move_gap_x+n*20+20, 135, 33);
				} else if (ani_step < 55) {
					if (ani_step == 49) e_hp[4] = 0;
					mo_stop = 0;
					h_mo = 0;
					if (ani_step%2==0) gg.drawImage(imgOB[h_idx+4], e_x[4]*move_gap_x+4, e_y[4]+24-yy, 33);
				} else if (ani_step < 61) {
					h_mo = 6;
					y_gap = y_gap-12;
					mo_stop = 8;
				} else if (ani_step == 61) {
					y_gap = -64;
					h_mo = 0;
					mo_stop = 0;
				} else if (ani_step < 66) {
					h_x++;
				} else if (ani_step < 103) {
					e_x[3]++;
				} else if (ani_step > 110 && ani_step < 121) {
					h_mo = 2;
					e_y[5] = 29;
				} else if (ani_step == 121) {
					h_mo = 0;
				} else if (ani_step > 152) {
					// From frame 153 black bars close in from top and bottom about 9 px per frame.
					gg.fillRect(0, 0, 240, (ani_step-152)*9);
					gg.fillRect(0, 292-(ani_step-152)*9, 240, (ani_step-152)*10);
				}
				gg.drawImage(imgOB[h_idx], e_x[2]*move_gap_x, e_y[2]+34, 33);
				gg.drawImage(imgOB[h_idx+2], e_x[3]*move_gap_x, 79, 33);
				gg.drawImage(imgHero[e_idx[0]+h_mo], h_x*move_gap_x, 93+y_gap+24-yy, 33);
				if (mo_stop == 0) {
					if (e_idx[0] == 0) {
						e_idx[0] = 1;
					} else {
						e_idx[0] = 0;
					}
				} else if (mo_stop == 1) {
					w_x = w_x+8;
					gg.drawImage(imgDD, w_x-13, 134, 33);  
					h_mo = 4;
				} else if (mo_stop == 2) {
					w_x = w_x-8;
					gg.drawImage(imgDD, w_x-13, 134, 33);
					h_mo = 0;
					if (e_idx[0] == 0) {
						e_idx[0] = 1;
					} else {
						e_idx[0] = 0;
					}
				} else if (mo_stop == 3) {
					y_gap = y_gap-5;
					h_mo = 6;
				} else if (mo_stop == 4) {
					y_gap = y_gap+5;
					h_mo = 14;
				} else if (mo_stop == 5) {
					h_mo = 4;
				} else if (mo_stop == 6) {
					gg.drawImage(imgRing, h_x*move_gap_x, 145+y_gap+(33-ani_step)*3-9, 33);			
					gg.drawImage(imgRing, h_x*move_gap_x, 145+y_gap-4+(33-ani_step)*3+1, 33);
				} else if (mo_stop == 7) {
					gg.drawImage(imgRing, h_x*move_gap_x, 145+y_gap+(38-ani_step)*3-9, 33);			
					gg.drawImage(imgRing, h_x*move_gap_x, 145+y_gap-4+(38-ani_step)*3+1, 33);
				}
				if (h_idx == 0) {
					h_idx = 1;
				} else {
					h_idx = 0;
				}
				if (m_mode > 199 && ani_step > 67 && ani_step < 108) {
					m_mode = 201;
					gg.drawImage(imgOB[6], 184, e_y[5]+14, 33);
					e_y[5]--;
					if (ani_step == 81 || ani_step == 95) e_y[5] = 29;
				} else if (ani_step > 107 && ani_step < 113) {
					gg.drawImage(imgE_box, 123, 15, 20);
				} else if (ani_step > 112 && ani_step < 118) {
					gg.drawImage(imgE_box, 162, 15, 20);
				} else if (ani_step > 117 && ani_step < 129) {
					gg.drawImage(imgE_box, 162, 15, 20);
				} else if (ani_step > 131) {
					gg.drawImage(imgOB[6], 184, e_y[5]+14, 33);
					e_y[5]--;
					if (ani_step == 146) e_y[5] = 29;
				}
				if (ani_step > 12 && ani_step < 55) {
					gg.setColor(0xffff00);
					gg.fillRect(e_x[4]*move_gap_x-8+START_X, 78, 25, 5);
					gg.setColor(0xd8da00);
					gg.fillRect(e_x[4]*move_gap_x-8+START_X, 81, 25, 2);
					gg.setColor(0xff0000);
					gg.fillRect(e_x[4]*move_gap_x-8+START_X, 78, 25*e_hp[4]/e_max_hp[4], 5);
					gg.setColor(0xd40000);
					gg.fillRect(e_x[4]*move_gap_x-8+START_X, 81, 25*e_hp[4]/e_max_hp[4], 2);
					gg.setColor(0);
					gg.drawRect(e_x[4]*move_gap_x-8+START_X, 78, 25, 5);      
				}
			} else {
				del_img(15);
				draw_img("load", 120, 146, 3);
				screen = 333;
			}
			ani_step++;
		} else if (screen == 333) {
			// Loading step: m_mode 0 sets up the prologue on stage 1000; 1–199 start play through
			// init_game; 201 releases the play images and loads the menu, and 202 opens it on the
			// next tick.
			if (m_mode == 0) {
				del_img(2);
				del_img(12);
				stage = 1000;
				chap = 0;
				make_map2();
				load_img(12);    
				make_buf2();
				load_img(200);
				h_x = 8;
				h_y = 0;
				h_mo = 0;
				h_idx = 0;
				mo_stop = 0;
				e_x[0] = 20;
				e_x[1] = 25;
				e_x[2] = 21;
				e_idx[0] = 0;
				e_mo[0] = 0;
				e_mo_stop[0] = 0;
				e_et[0] = 0;
				e_et[1] = 0;
				e_tt[0] = 0;
				e_tt[1] = 0;
				screen = 200;
				ani_step = 0;
				game_on = true;
			} else if (m_mode < 200) {
				init_game();
			} else if (m_mode>199) {
				if (m_mode == 201) {
					imgBuf = null;
					del_img(9);
					del_img(10);
					del_img(11);
					del_img(12);
					del_img(13);
					del_img(100);
					del_img(20);
					menu_mode = 0;
					load_img(1);
					load_img(2);
					m_mode = 202;
				} else if (m_mode == 202) {
					ani_step = 0;
					screen = 2;
					m_mode = 0;
					game_on = true;
				}
			}
		} else if (screen == 0) {
			// Splash: frame 0 paints the two logo texts and captures gg; after frame 14 the title
			// screen starts with music 0.
			if (ani_step == 0) {
				gg.setColor(0);    
				gg.fillRect(0, 0, 240, 320);    
				gg.setColor(0xffffff);    
				gg.fillRect(0, 160, 240, 161);    
				try {
					gg.drawImage(Image.createImage("/logoTxt0.png"), 120, 80, 3);
					gg.drawImage(Image.createImage("/logoTxt1.png"), 120, 240, 3);
				} catch (Exception exa) {
				}
				this.gg = gg;
				DF.start_app = true;
			}
			if (ani_step>14) {
				screen = 1;
				MPlay(0);
			}
			ani_step++;
		} else if (screen == 123) {
			gg.drawImage(imgLogo, 0, 0, 20);
			gg.setColor(0);
			gg.fillRect(0, 293, 240, 30);
			// Welcome screen: the buttons appear after frame 6, and keys work from frame 2.
			if (ani_step > 6) {
				gg.drawImage(imgWel, 120, 42, 3);
				gg.drawImage(imgPlay, 5, btn_y, 20);
				gg.drawImage(imgOp, btn_r_x, btn_y, 24);
			}
			ani_step++;
		} else if (screen == 1) {
			// Title: from frame 8 h_dir 1 enables the prompt, which shows on even frames; a key
			// after frame 7 moves on.
			gg.drawImage(imgLogo, 0, 0, 20);
			gg.drawImage(imgAw, 0, 295, 20);
			if (m_mode == 1) {
				m_mode = 0;
			} else {
				m_mode = 1;
			}
			if (ani_step > 7) {
				h_dir = 1;
			}
			if (ani_step > 3) {
				gg.drawImage(imgE[0], 23, 22, 20);
			}
			if (ani_step > 6) {
				gg.drawImage(imgE[1], 54, 66, 20);
			}
			if (h_dir == 1 && ani_step % 2 == 0) {
				gg.drawImage(imgPT, 120, 253, 17);
			}
		}
	}
                
	/**
	 * Frame loop on its own thread. While game_on is set, each pass sleeps a per-screen delay
	 * (game_speed in play, 6 ms for the special attack and shop entry, 80 ms title, 20 ms menu, 55
	 * ms cutscenes, 20 ms loading, 30 ms splash and welcome), advances the hero during play, and
	 * requests a synchronous repaint. With game_on false it checks again every 100 ms.
	 */
	public void run() {
		while (true) {
			if (game_on) {
				if (screen==10) {
					try { 
						Thread.sleep(game_speed);
					} catch (Exception e) {
					}
					
					// Walking right: past x 22 the next stage of the row loads; otherwise, with no
					// footing at the next cell the hero starts falling right (h_mo +7 is the
					// falling frame), else he steps with the right-facing frame. Objects are
					// collected at each position.
					if (h_dir==4) {    
						if (h_x>22) change_map(3);    
						else {
							if (check_map(h_x, h_y, 2) < 0) {
								h_dir = -2;
								h_idx = 0;
								h_mo = h_mo+7;
								mo_stop = 1;
							} else {
								h_mo = 0;                                                                     
							}
							check_item(h_x, h_y, 0);    
							h_x++;
						}
					} else if (h_dir==2) {    
						// Walking left mirrors this, testing the footing at h_x-2.
						if (h_x<2) change_map(2);    
						else {
							if (check_map(h_x-2, h_y, 2) < 0) {    
								h_dir = -1;
								h_idx = 0;
								h_mo = h_mo+7;
								mo_stop = 1;
							} else {
								h_mo = 2;                                                                     
							}
							check_item(h_x, h_y, 0);    
							h_x--;
						}                                                        
					} else if (h_dir==6) {
						// Climbing up moves 8 px per frame; at -56, seven frames, the hero is two
						// rows higher. Climbing up from row 1 sets auto_move, so keys are ignored
						// and the climb carries on off the top: row -1 becomes row 7 of the stage
						// three numbers higher, and the automatic climb stops at row 5.
						if (sadari==1 || auto_move==1) {    
							if (y_gap==-56) {
								y_gap = 0;
								h_y-=2;
								if (h_y==5) {
									auto_move = 0;
								}
								if (h_y==-1) {
									// Example: from stage 5 the hero arrives on stage 8 at row 7;
									// the map is rebuilt, progress saved and the new row's enemies
									// and objects loaded, then the climb continues to row 5.
									stage+=3;
									h_y=7;
									// Climbing off stage row 6 (stages 19–21) ends the chapter:
									// chapters 0 and 1 advance chap and go to the chapter-change
									// cutscene with m_mode 100, chapter 2 goes to the closing
									// cutscene with m_mode 200. h_y 100 marks the change so the
									// next check is skipped.
									if ((stage-1)/3==7) {
										del_img(9);
										del_img(13);
										h_y = 100;
										if (chap != 2) {
											del_img(12);
											m_mode = 100;
											chap++;
										} else {
											m_mode = 200;
										}
										draw_img("load", 120, 146, 3);
										screen = 444;
									} else {
										change_map(0);                                                                        
										save_store("a", 0);
										save_store("b", 1);
										save_store("c", 2);
										init_en();
										init_ob();
									}
								} else {
									h_mo = 0;
								}
								if (h_y != 100) {
									// After each two-row step the climb continues only if the cell
									// above is code 52 again; otherwise it ends.
									if (check_map(h_x, h_y-1, 1) == 52) {
										h_mo = 10;
									} else {
										h_dir = 0;
										ing_ss = false;
									}
								}
							} else {
								if (h_y==1) {
									auto_move = 1;
								}
								y_gap-=8;
								ing_ss = true;                                                                       
							}
						}
					} else if (h_dir == 8) {    
						// Climbing down mirrors climbing up, 8 px per frame and two rows per 56
						// px.
						if (sadari==2) {
							if (y_gap==56) {    
								y_gap = 0;
								h_y+=2;
								h_mo = 0;
								if (check_map(h_x, h_y+1, 1) == 52) {
									h_mo = 10;
								} else {
									h_dir = 0;
									ing_ss = false;
								}
							} else {
								y_gap+=8;
								ing_ss = true;
							}
						}
					} else if (h_dir>9 && h_dir<20) {    
						// Rising jump: sideways jumps move a step per frame, changing stage at the
						// edges; y_gap falls by 10 to -30 over three frames, then h_dir +10
						// switches to the falling half.
						if (h_dir==14) {
							if (h_x<23) h_x++;
							else change_map(3);
						} else if (h_dir==12) {
							if (h_x>1) h_x--;
							else change_map(2);
						}
						if (y_gap==-30) {    
							h_dir = h_dir+10;
							y_gap = y_gap+10;
							if (h_mo<13) h_mo++;
						} else { 
							y_gap = y_gap-10;
						}
					} else if (h_dir>19 && h_dir<30) {
						// Falling half of a jump: y_gap comes back 10 per frame. At 0 with footing
						// the hero stops or walks on per tmp_move, and h_mo is reset from the jump
						// frame (-7, or -11/-14 for jump attacks 13/14); without footing a
						// sideways jump turns into a fall (h_dir -1/-2). At y_gap -10 a jump
						// attack strikes the adjacent step and bounces the hero back a step on a
						// hit.
						if (y_gap==0) {
							if (check_map(h_x-1, h_y, 2) > 0) {
								if (tmp_move == 0) {
									h_dir = 0;
									if (h_mo < 13) {
										h_mo = h_mo-7;
									} else if (h_mo == 13) {
										h_mo = h_mo-11;
									} else {
										h_mo = h_mo-14;
									}
									if (h_mo < 0) h_mo = 0;
									mo_stop = 0;
								} else if (tmp_move == 1) {
									h_dir = 4;
									h_mo = 0;
									mo_stop = 0;
								} else if (tmp_move == -1) {    
									h_dir = 2;
									h_mo = 2;
									mo_stop = 0;
								}
							} else {
								if (h_dir==24) {
									if (h_x<23) h_x++;
									h_dir = -2;
									if (h_mo == 14) h_mo = 7;
								} else if (h_dir==22) {
									if (h_x>1) h_x--;
									h_dir = -1;
									if (h_mo == 13) h_mo = 9;
								} 
								y_gap = y_gap+16;
							}
						} else {
							y_gap = y_gap+10;
							if (h_dir==24) {
								if (h_x<23) h_x++;
								else change_map(3);
							} else if (h_dir==22) {  
								if (h_x>1) h_x--;
								else change_map(2);
							}
							if (y_gap==-10 && h_mo>12) {
								if (h_mo==14) {
									if (check_att(h_x+1, h_y, 1) == 1) {
										h_x--;
									}
								} else if (check_att(h_x-1, h_y, -1) == 1) {
									h_x++;
								}
							}
						}
					} else if (h_dir<0) {    
						// Falling: y_gap grows 16 per frame; at 32 the hero is two rows lower and
						// the footing cell follows the falling frame (9 → h_x-2, 7 → h_x, else
						// h_x-1). Footing ends the fall in the facing pose; reaching row 7 instead
						// ends the game with music and vibration.
						if (h_y<7) {
							if (y_gap==32) {
								y_gap = 0;
								h_y+=2;
								int bb;
								if (h_mo==9) bb = h_x-2;
								else if (h_mo==7) bb = h_x;
								else bb = h_x-1;
								if (check_map(bb, h_y, 2) > 0 && h_y != 7) {
									h_mo = h_mo-7;
									if (h_dir==-2) h_mo = 0;
									else if (h_dir==-1) h_mo = 2;
									mo_stop = 0;    
								}
							} else { 
								if (y_gap!=-10) {
									y_gap = y_gap+16;
								} else y_gap = 0;
							} 
							if (h_dir==-1) {
								if (h_x>1) h_x--;
								else change_map(2);
							} else if (h_dir==-2) {
								if (h_x<23) h_x++;
								else change_map(3);
							}
							if (mo_stop == 0) h_dir = 0;    
						} else {
							h_dir = 100;
							ani_step = 0;
							state = -100;
							del_img(11);
							MPlay(1);
							call_vib(1000);
						}
					}
					
					// Dialog trigger from sn_m: on its stage and row within two steps of its x,
					// the loop parks and screen 77 shows the file's messages from the first
					// (m_mode 0).
					if (sn_m[3]>0) {
						if (sn_m[0]==stage) {
							if (sn_m[2]==h_y) {
								if (h_x > sn_m[1]-3 && h_x < sn_m[1]+3) {
									tmp_move = 0;
									game_on = false;
									m_mode = 0;
									load_sn(stage);
									screen = 77;
								}
							}
						}
					}
					// Melee cooldown: att_d counts 1 → 4 over three frames and then clears; the
					// attack key is ignored meanwhile.
					if (att_d!=0) {
						att_d++;
						if (att_d==4) att_d = 0;
					}
					repaint();
					serviceRepaints();                                     
				} else if (screen == 20 || screen == 50) {
					try {
						Thread.sleep(6);
					} catch (Exception e) {
					}
					++ani_step;
					// Opening the shop from the play loop: the loop parks, hero frames are swapped
					// for shop art and the welcome text is shown; the shop then repaints only on
					// key presses.
					if (screen == 50) {    
						game_on = false;    
						m_mode = 0;    		
						ani_step = 0;    
						del_img(11);
						load_img(50);
						screen = 51;
						msg = "wel";
					}
					repaint();
					serviceRepaints();
				} else if (screen == 1 || screen == 2) {
					if (ani_step> -1) {
						int xa = 20;
						if (screen == 1) xa = 80;
						try {
							Thread.sleep(xa);
						} catch (Exception e) {
						}
						++ani_step;
						repaint();
						serviceRepaints();
					}
				} else if (screen == 200 || screen == 333 || screen == 110
				|| screen == 115 || screen == 311 || screen == 444) {
					int ss = 20;
					if (screen == 200 || screen == 110 || screen == 115) ss = 55;    
					try {
						Thread.sleep(ss);
					} catch (Exception e) {
					}
					repaint();
					serviceRepaints();
				} else if (screen == 123 || screen == 0) {
					try {
						Thread.sleep(30);
					} catch (Exception e) {
					}
					repaint();
					serviceRepaints();
				}
			} else {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}
	}
        
	/**
	 * Moves to the neighbouring stage of the row: mode 2 left (hero appears at x 23), 3 right (x
	 * 1), 0 keeps the stage. At a row end the call returns without change, so the hero stops at
	 * the edge; e.g. stage 5 to the right becomes 6, while 6 stays 6 since 6 % 3 == 0. Any thrown
	 * weapon is cancelled, then the map and background are rebuilt.
	 */
	public void change_map(int mode) {
                w_dir = 0;
                if (mode==2) {
                        if (stage%3==1) return;
                        else {
                                stage--;
                                h_x  = 23;
                        }
                } else if (mode==3) {
                        if (stage%3==0) return;
                        else {
                                stage++;
                                h_x    = 1;   
                        }
                }
                game_on = false;
		make_map(8, 8);
		make_buf(8, 8);
                game_on = true;
        }
	
	// With fa == 2, tiles above 52 are solid and return -1
	public int check_map(int x, int y, int fa) {
		// x is in 10-px steps and a tile column is three steps, e.g. x 13 reads column 4 of row y.
		// With fa 2 codes above 52 return -1, and callers treat a negative result as no footing:
		// the hero falls, enemies turn back or drop.
		int g = map[y][x/3];
		if (fa==2) {
			if (g > 52) return -1;
		}
		return map[y][x/3];
	}
	
	/**
	 * Collects any object at the hero's exact step and row on this stage. Kind 1 adds 5 gold and
	 * disappears. Kind 2 becomes kind 3, stops the hero and opens the item popup drawn straight
	 * onto gg: stage 4 of chapter 0 gives weapon level 2 and stage 8 of chapter 1 on row 1 gives
	 * level 3; other chests give a potion about half the time (health two times in three, capped
	 * at 9) or else 19–27 gold.
	 */
	public void check_item(int x,int y,int a) {
		for (int n=0; n<8; n++) {
			if (o_k[n] != 0 && stage==(o_st[n]) && y == o_y[n] && x == o_x[n]) {
				if (o_k[n]==1) {   
					o_k[n] = 0;
					gold+=5;
					MPlay(5);
				} else if (o_k[n]==2) {    
					h_dir = 0;
					o_k[n] = 3; 
					state = 10;
					ani_step = 0;    
					gg.setColor(0xa57300);
					gg.fillRect(0, 219, 240, 38);
					gg.drawImage(imgConCon, 0, 219, 20);
					gg.setColor(0xffffff);    
					if (stage == 4 && chap == 0) {
						draw_img("item0", 155, 242, 6);    
						gg.drawImage(imgGetItem, 58, 237, 20);  
						w_rng = 2;
						w_dem = 10;
						load_img(100);    
						MPlay(5);
						return;
					} else if (stage == 8 && chap == 1 && h_y == 1) {
						draw_img("item1", 155, 242, 6);
						gg.drawImage(imgGetItem, 58, 237, 20);
						if (w_rng < 3) {
							w_rng = 3;
							w_dem =15;
							load_img(100);
						}
						MPlay(5);
						return;
					}
					if (get_rnd(2) == 0) {    
						if (get_rnd(3) == 0) {    
							draw_img("item4", 157, 242, 6);
							if (pt[1] < 9) pt[1]++;
						} else {
							draw_img("item3", 157, 242, 6);
							if (pt[0] < 9) pt[0]++;
						}
						gg.drawImage(imgGetItem, 58, 237, 20);
						draw_pt();
					} else {
						int ww = get_rnd(5)+23;
						gg.drawString(ww+"   GOLD",120,231,17);
						gold+=ww;
					}
					MPlay(5);
				}
				// Gold is capped at 999, which keeps it within three digits for draw_int and the
				// save packing.
				if (gold > 999) gold = 999;
			}
		}
	}
	
	/**
	 * nextInt()%m keeps the sign of the random int, so get_rnd returns -(m-1) to m-1 and equals 0
	 * about one time in m; get_rnd2 folds negatives to give 0 to m-1.
	 */
	public int get_rnd(int m) { return rnd.nextInt()%m; }    
        public int get_rnd2(int m) {
                int r = rnd.nextInt()%m;
                if (r<0) r = -r;
                return r;
        }
        
	/**
	 * Returns from play to the main menu: releases every play image group and the background,
	 * loads the full menu (menu_mode 0), clears hero motion and restarts the loop, which parks
	 * again after one menu frame.
	 */
	public void goto_menu() {
		imgBuf = null;
		del_img(9);
		del_img(10);
		del_img(11);
		del_img(12);
		del_img(13);
		del_img(100);
		del_img(20);
		menu_mode = 0;
		load_img(1);
		load_img(2);
		ani_step = 0;
		tmp_move = 0;
		auto_move = 0;
		key_pp = false;
		sadari = 0;
		h_idx = 0;
		h_mo = 0;
		h_dir = 0;
		h_dem = 0;
		y_gap = 0;
		mo_stop = 0;
		screen = 2;    
		m_mode = 0;
		game_on = true;
	}
	
	/**
	 * In play, releasing a key stops walking and clears sadari and tmp_move, so a climb pauses
	 * unless auto_move carries it and walking lasts only while a key is held.
	 */
	public void keyReleased(int keyCode) {    
		if (screen == 10) {
		       	if (h_dir==2 || h_dir==4) {
		       		h_dir = 0;
			}
			key_pp = false;
			sadari = 0;
			tmp_move = 0;                                                            
		}
        }
        
	/**
	 * Runs on the event thread and changes the same fields run and paint use, branching on screen.
	 * In play the movement keys work only in state 1 after the strip is drawn (p_mode 2), while
	 * the hero is alive and no automatic climb runs.
	 */
	public void keyPressed(int keyCode) { 
		if (screen == 10 && auto_move==0) {    
			if (state==1 && h_dem != 99 && p_mode==2) {
				if ((keyCode == -1 || keyCode == 50) && (h_mo<3 || h_mo==10)) {
					// Up (-1 or '2') looks at the cell above. Code 56 at step 0 or 1 of a tile, or
					// 57–58 at step 2, enters the h_mo 12 pose, snapping x and offering the shop
					// when the cell up-left is 58. Code 52 away from a tile's first step starts
					// climbing. Otherwise the hero jumps (h_dir 0 → 10, 2 → 12, 4 → 14) or
					// reverses a downward climb.
					int dd = check_map(h_x, h_y-1, 1);
					if ((dd == 56 && (h_x%3 == 0 || h_x%3 == 1)) || (dd > 56 && dd < 59 && (h_x%3 == 2))) {
						mo_stop = 1;
						tmp_mo = h_mo;
						h_idx = 0;
						y_gap = -12;
						h_dir=0;    
						h_mo=12;    
						if (dd > 56) h_x++;
						else if (h_x%3 == 1) h_x--;
						if (check_map(h_x-1, h_y-1, 1) == 58) {
							msg = "shop";    
						}
					} else if (dd == 52 && h_x%3 != 0 && h_dir != 8) {
						mo_stop = 0;
						h_dir = 6;            
						h_mo = 10;
						sadari = 1;
					} else if (h_dir != 8) {
						h_idx = 0;
						mo_stop = 1;
						h_mo = h_mo+6;    
						h_dir = h_dir+10;
					} else if (h_dir == 8) {
						mo_stop = 0;
						h_dir = 6;
						h_mo = 10;
						sadari = 1;
						// Reversing converts the downward offset to the matching upward one from
						// the row below: h_y +2 and y_gap -64, e.g. 24 px down becomes -40; at
						// y_gap 0 nothing has moved, so h_y is restored.
						h_y+=2;
						if (y_gap==0) {
							h_y-=2;
							if (!ing_ss) {
								h_mo = 0;
								h_dir = 0;
							}
						} else if (y_gap==8) y_gap = -56;
						else if (y_gap==16) y_gap = -48;
						else if (y_gap==24) y_gap = -40;
						else if (y_gap==32) y_gap = -32;
						else if (y_gap==40) y_gap = -24;
						else if (y_gap==48) y_gap = -16;
						else if (y_gap==56) y_gap = -8;
					}
				} else if (keyCode == 49 && h_mo<3) {
					h_idx = 0;
					mo_stop = 1;
					h_mo = 8;
					h_dir = 12;
				} else if (keyCode == 51 && h_mo<3) {
					h_idx = 0;
					mo_stop = 1;
					h_mo = 6;
					h_dir = 14;
				} else if (keyCode == -2 || keyCode == 56) {
					// Down (-2 or '8'): on a code 52 cell, not on row 5 or a tile's first step,
					// starts climbing down; in the h_mo 12 pose steps back out and clears the
					// hint; while climbing up reverses with y_gap +64 and h_y -2; otherwise stops
					// walking.
					if (h_dir > -1 && h_dir < 30 && h_dir!=10 && h_dir != 20) {    
						int i = check_map(h_x, h_y, 8);
						if (i == 52 && h_x%3 != 0 && h_y != 5 && h_dir != 6) {
							if (h_dir != 6) {
								h_dir = 8;
								h_mo = 10;
								sadari = 2;
							}
						} else if (h_mo==12) {
							h_mo = tmp_mo;
							mo_stop = 0;
							msg = null;
							y_gap = 0;
						} else if (h_dir == 6 && auto_move==0) {
							h_dir = 8;    
							h_mo = 10;
							sadari = 2;
							h_y-=2;    
							if (y_gap==0) {
								h_y+=2;
								if (!ing_ss) {
									h_mo = 0;
									h_dir = 0;
								}
							} else if (y_gap==-8) y_gap = 56;
							else if (y_gap==-16) y_gap = 48;
							else if (y_gap==-24) y_gap = 40;
							else if (y_gap==-32) y_gap = 32;
							else if (y_gap==-40) y_gap = 24;
							else if (y_gap==-48) y_gap = 16;
							else if (y_gap==-56) y_gap = 8;
						} else if (h_dir < 5) h_dir = 0;
					} else if (h_dir > 30) {    
						h_dir = 8;
						mo_stop = 0;
						y_gap = -y_gap;
					}
				} else if (!key_pp && (keyCode == -3 || keyCode == 52)) {
					// Left and right walk only when not mid-jump (h_mo < 6); during a jump they
					// set tmp_move so walking continues after landing.
					if (h_mo<6) {
						h_dir = 2;
						h_mo = 2;
					} else if(h_mo==8 || h_mo==9 || h_mo==6 || h_mo==7) {
						tmp_move = -1;
					} 
				} else if (!key_pp && (keyCode == -4 || keyCode == 54)) {
					if (h_mo<6) {
						h_dir = 4;
						h_mo = 0;    
					} else if(h_mo==6 || h_mo==7 || h_mo==8 || h_mo==9) {
						tmp_move = 1;
					}
				} else if ((keyCode == -5 || keyCode == 53) && h_dir != 6 && h_dir != 8) {
					// Attack (-5 or '5'): refused while falling or during a ring effect other than
					// level 3's (god must be 0 or above 200). On the ground with no weapon out,
					// the weapon starts at the hero facing per h_mo (0 right, 2 left) and level 1
					// sets the cooldown; in the air the jump attack frame 13 or 14 is chosen for
					// run to resolve.
					if (att_d != 0) return;
					if (h_dir > -1 && (god == 0 || god > 200)) {
						h_idx = 0;
						if (h_dir < 10 && w_dir == 0) {
							w_x = h_x;
							w_y = h_y;
							mo_stop = 1;
							if (h_dir < 10) h_dir = 0;
							if (w_rng < 2) att_d = 1;
							if (h_mo == 0) {
								h_mo = 4;
								w_dir = 1;
								MPlay(2);
							} else if (h_mo == 2) {
								h_mo = 5;
								w_dir = -1;
								MPlay(2);
							}
						} else if (w_dir == 0) {
							if (h_mo == 8 || h_mo == 9) {
								h_mo = 13;
								MPlay(2);
							} else if (h_mo == 6 || h_mo == 7) {
								h_mo = 14;
								MPlay(2);
							}
							mo_stop = 1;
						}
					}
					// In the h_mo 12 pose with the shop hint the attack key opens the shop on the
					// next loop tick (screen 50).
					if (h_mo == 12 && msg == "shop") {
						msg = null;
						screen = 50;
					}
				} else if (special==0 && keyCode==48 && y_gap==0 && h_dir!=6 && h_dir!=8 && h_dir<12) {
					// Special level is mp/33 and costs 33 per level, e.g. 70 mana gives level 2
					// and leaves 4. Levels 1–2 start the ring countdown at 100 and fire when it
					// ends; level 3 starts at 200 for the protected period.
					special = mp/33;
					if (special > 0) {
						w_y2 = -10;
						w_y1 = -6;
						h_idx = 1;
						h_dir = 0;    
						try {
							if (special <3) {
								imgFF = Image.createImage("/fff" + (special-1) + ".png");
								god = 100;
							} else if (special == 3) {
								imgFF = Image.createImage("/fff1.png");
								god = 200;
							}
						} catch (Exception azz) {
						}
						mp-=special*33;    
						if (mp < 0) mp = 0;
						draw_stat();
						MPlay(6);
					}    
				} else if (keyCode == -7) {
					// In-game menu: parks the loop and sets p_mode 100 so resuming redraws the
					// strip without the start animation.
					load_img(400);
					m_mode = 1;
					game_on = false;
					ani_step = -1;
					p_mode = 100;
					screen = 100;
					repaint();
				} else if (keyCode == -6) {
					// Pause: parks the loop and draws the resume button and pause image directly;
					// state 20 then only accepts -7.
					game_on = false;
					state = 20;    
					gg.setColor(0);    
					gg.fillRect(0, 293, 240, 30);    
					draw_img("m_resume", btn_r_x, btn_y, 24);
					draw_img("pause", 120, 200, 3);
					repaint();
				} else if ((keyCode==55 || keyCode==57) && (h_mo<3 || h_mo==10 || h_mo==12)) {
					// Potions ('7' health, '9' mana): refused when already full or none left;
					// restore a third of the maximum (e.g. 130 max gives +43, capped) and show the
					// short ring effect (god 107).
					int ty = 0;
					if (keyCode==55) {
						if (h_hp == h_max_hp) return;
					 	ty = 0;
					} else if (keyCode==57) {
						if (mp == max_mp) return;
					 	ty = 1;	
					}
					if (pt[ty]>0) {
						try {
							imgFF = Image.createImage("/fff" + ty + ".png");    
						} catch (Exception amn) {}
						special = 0;  
						god = 107;
						w_y2 = -10;
						w_y1 = -6;
						pt[ty]--;
						if (ty == 0) {
							h_hp+=h_max_hp/3;
							if (h_hp > h_max_hp) h_hp = h_max_hp;
						} else {
							mp+=max_mp/3;
							if (mp > max_mp) mp = max_mp;
						}
						draw_pt();
						draw_stat();
						MPlay(5);
					}
				}
			} else if (state == 20) {
				// Resume from pause: redraw the strip buttons and restart the loop.
				if (keyCode == -7) {
					state = 1;
					gg.fillRect(0, 293, 240, 30);
					gg.drawImage(imgPause, 5, btn_y, 20);
					gg.drawImage(imgOp, btn_r_x, btn_y, 24);
					game_on = true;
					System.gc();
				}
			} else if (state == 10 && ani_step>1) {    
				state = 1;
				game_on = true;
			}
			if (state == -100) return;
		} else if (screen ==  2) {
			// Main menu keys act only after the menu has parked the loop (ani_step > 1). -6 starts
			// a new game from the full menu or switches the short menu to the full one. Up and
			// down wrap the cursor; -5, -7 or a digit selects, the digit picking the row directly
			// (keyCode-49, so '1' is row 0).
			if (ani_step>1) {
				if (keyCode == -6) {
					if (menu_mode!=1) {
						m_mode = 0;        
						screen = 311;
						game_on = true;
						return;     
					}
					imgLL = null;
					System.gc();
					try {
						imgLL = Image.createImage("/mm.png");
					} catch (Exception gdg) {}
					menu_mode = 0;
				}
				if (keyCode == -1) {
					if(m_mode<1) {
						if (menu_mode==0) m_mode = 4;
						else if (menu_mode==1) m_mode = 1;
					} else m_mode--;
				}
				if (keyCode == -2) {
					if (menu_mode==0) {
						if(m_mode>3) m_mode = 0;
						else m_mode++;
					} else if (menu_mode==1) {
						if (m_mode==1) m_mode = 0;
						else m_mode = 1;
					}
				} 
				if (menu_mode == 1) {
					if (keyCode == -5 || keyCode == -7 || (keyCode>48 && keyCode<51)) {
						if (keyCode>48) m_mode = keyCode-49;
						if (m_mode==0) {    
							screen = 311;
							game_on = true;
							return;
						} else if (m_mode==1) {
							// Continue loads the three progress stores; a save still at stage 1 of
							// chapter 0 is played as a new game with the prologue.
							load_store("a",0);
							load_store("b",1);
							load_store("c",2);
							del_img(2);
							if (stage==1 && chap==0) m_mode = 0;    
							screen = 311;
							game_on = true;
							return;    
						} 
					}
				} else if (menu_mode == 0) {
					if (keyCode == -5 || keyCode == -7 || (keyCode>48 && keyCode<54)) {
						if (keyCode>48) m_mode = keyCode-49;
						if (m_mode==0) {    
							screen = 311;
							game_on = true;
							return;
						} else if (m_mode==1) {
							load_store("a",0);
							load_store("b",1);
							load_store("c",2);
							if (stage==1 && chap==0) m_mode = 0;    
							screen = 311;
							game_on = true;	    
							return;    
						} else if (m_mode==4) { 
							DF.destroyApp(true);
							DF.notifyDestroyed();
							return;    
						} else if (m_mode>1 && m_mode<4) {
							ani_step = -1;
							p_mode = 0;
							b_step = 0;
							load_img(-m_mode);
							screen = -m_mode;
						}
					}
				}
				repaint();
			}
		} else if (screen == 51) {
			// Shop keys: up and down wrap the action row 0–2, left and right wrap the item column
			// 0–4, and select acts on both.
			if (keyCode == -1 || keyCode == 50) {
				if (m_mode==0) m_mode = 2;
				else m_mode--;
			}
			if (keyCode == -2 || keyCode == 56) {
			       	if (m_mode==2) m_mode = 0;
			       	else m_mode++;
			}
			if (keyCode == -3 || keyCode == 52) {
			       	if (ani_step == 0) ani_step = 4;
			       	else ani_step--;
			}
			if (keyCode == -4 || keyCode == 54) {
			       	if (ani_step == 4) ani_step = 0;
			       	else ani_step++;
			}
			if (keyCode == -5 || keyCode == -7 || keyCode == 53) {
				if (m_mode==1) {
					if (ani_step==0) msg = "p3r2";
					if (ani_step==1) msg = "p5r3";
					if (ani_step==2) msg = "p7r4";
					if (ani_step==3) msg = "Heal";
					if (ani_step==4) msg = "Mana";
				}
				if (m_mode==0) {
					int ooo = 0;
					// Buying needs gold at least the price, e.g. 150 gold cannot buy item 1 (200).
					// Potions add one up to 9; weapons upgrade only from a lower level, otherwise
					// "aaaa" (same level) or "bbbb" (higher) shows and nothing is charged. Damage
					// and weapon images are recomputed after any weapon choice.
					if (gold >= item_p[ani_step]) {
						if(ani_step>2) {
							if (pt[ani_step-3] < 9) {
								pt[ani_step-3]++;
								if (ani_step==3) msg = "ppp";
								else msg = "ppp";
							} else {
								ooo = -1;
								if (ani_step==3) msg = "hfull";
								else msg = "mfull";
							} 
						} else {
							
							if (ani_step==0) {
								if (w_rng < 2) {
									msg = "ppp";
									w_rng = 2;
								} else if (w_rng == 2) {
									msg = "aaaa";
									ooo = -1;
								} else {
									msg = "bbbb";
									ooo = -1;
								}
							}
							if (ani_step==1) {
								if (w_rng < 3) {
									msg = "ppp";
									w_rng = 3;
								} else if (w_rng == 3) {
									msg = "aaaa";
									ooo = -1;
								} else {
									msg = "bbbb";
									ooo = -1;
								}
							}
							if (ani_step==2) {
								if (w_rng < 4) {
									msg = "ppp";
									w_rng = 4;
								} else if (w_rng == 4) {
									msg = "aaaa";
									ooo = -1;
								} else {
									msg = "bbbb";
									ooo = -1;
								}
							}
							w_dem = (w_rng-1)*5+5;
							load_img(100);    
						}
						if (ooo != -1) gold = gold-item_p[ani_step];
					} else {    
						msg = "not";
					}
				}
				// Leaving the shop reloads hero frames, redraws the strip buttons and restarts the
				// play loop.
				if (m_mode==2) {
					del_img(50);
					load_img(11);
					gg.setColor(0);    
					gg.fillRect(0, 150, 128, 11);    
					gg.drawImage(imgOp, btn_r_x, btn_y, 24);
					gg.drawImage(imgPause, 5, btn_y, 20);
					screen = 10;
					game_on = true;
				}
			}
			repaint();
		} else if (screen == 100) {            
			// In-game menu: cursor 1–5 wraps; on row 3 left turns sound on with a sample and right
			// turns it off. Digits '1'–'5' select rows directly (keyCode-48): 1 resume, 2 help, 4
			// main menu, 5 exit; -8 also resumes.
			if (keyCode == -1) {
				if (m_mode==1) m_mode = 5;
				else m_mode--;
			}
			if (keyCode == -2) {
				if (m_mode==5) m_mode = 1;
				else m_mode++;
			}
			if (m_mode == 3) {
				if (keyCode == -3) {
					vol = 1;
					MPlay(5);
				}
				if (keyCode == -4) {
					vol = 0;
				}
			}
			if (keyCode == -7 || keyCode == -5 || (keyCode>48 && keyCode<54)) {
				if (keyCode>48) m_mode = keyCode-48;
				if (m_mode == 4) {    
					del_img(400);    
					goto_menu();
					return;    
				}
				if (m_mode == 5) {
					DF.destroyApp(true);
					DF.notifyDestroyed();
					return;
				}
				if (m_mode == 1) {    
					del_img(400);
					screen = 10;
					game_on = true;
					System.gc();
				}
				if (m_mode == 2) {    
					del_img(400);
					ani_step = -1;
					b_step = 0;
					screen = -2;
				}
			}
			if (keyCode == -8) {
				screen = 10;
				game_on = true;
				System.gc();
			}
			repaint();
		} else if (screen == 77) {    
			// Dialog: select advances to the next message; after the last, dialog 1 arms the
			// follow-up trigger (dialog 2 at stage 2, x 7, row 3) and any other dialog disarms it,
			// then play resumes. -7 skips straight to that end.
			if (keyCode == -5 || keyCode == 53) {    
				if (m_mode<ani_step-1) {
					m_mode++;
					repaint();
				} else {    
					gg.setColor(0);    
					gg.fillRect(0, 293, 240, 30);    
					gg.drawImage(imgOp, btn_r_x, btn_y, 24);
					gg.drawImage(imgPause, 5, btn_y, 20);
					if (sn_m[3] == 1) {
						sn_m[3] = 2;
						sn_m[0]  = 2;
						sn_m[1] = 7;
						sn_m[2] = 3;
					} else sn_m[3] = 0;
					strSN = null;
					screen = 10;
					game_on = true;
					System.gc();
				}
			} else if (keyCode == -7) {
				gg.setColor(0);    
				gg.fillRect(0, 293, 240, 30);
				gg.drawImage(imgOp, btn_r_x, btn_y, 24);
				gg.drawImage(imgPause, 5, btn_y, 20);
				if (sn_m[3] == 1) {
					sn_m[3] = 2;
					sn_m[0] = 2;
					sn_m[1] = 7;
					sn_m[2] = 3;
				} else sn_m[3] = 0;
				strSN = null;
				screen = 10;
				game_on = true;
				System.gc();
				if (h_dir==2 || h_dir==4) {
					h_dir = 0;
				}
				key_pp = false;
			}
		} else if (screen < 0) {    
			// Panels close with -5 or -7; closing options saves the settings to store "d". p_mode
			// 100 (opened from play) returns to play, otherwise to the menu.
			if (keyCode == -5 || keyCode == -7) {
				del_img(-100);
				if (screen == -3) save_store("d", 3);
				if (p_mode != 100) {
					screen = 2;    
					ani_step = 5;
				} else screen = 10;
				game_on = true;
				return;
			}
			if (screen==-3) {
				// Options: up and down pick the row (p_mode 0–2); left turns sound or vibration on
				// with a sample, right turns it off; on the speed row left and right change
				// h_speed within 1–5, which paint turns into game_speed.
				if (keyCode == -1) {
					if (p_mode==0) p_mode = 2;
					else p_mode--;
				} else if (keyCode == -2) {
					if (p_mode==2) p_mode = 0;
					else p_mode++;
				}
				if (p_mode==0) {
					if (keyCode == -3) {
						vol = 1;
						MPlay(5);
					}
					if (keyCode == -4) {
						vol = 0;
					}
				}
				if (p_mode==1) {
					if (keyCode == -3) {
						vib = 1;
						call_vib(1000);
					}
					if (keyCode == -4) {
						vib = 0;
					}
				}
				if (p_mode==2) {
					if (keyCode == -3 && h_speed!=1) {
						h_speed--;
					}
					if (keyCode == -4 && h_speed!=5) {
						h_speed++;
					}
				}
			}
			if (screen==-2) {
				// Help pages wrap 0–4 with left and right.
				if (keyCode == -3) {
					if (b_step == 0) b_step = 4;
					else b_step--;
				}
				if (keyCode == -4) {
					if (b_step == 4) b_step = 0;
					else b_step++;
				}
			}
			repaint();
		} else if (screen == 0) {
			// Any key after the first splash frame skips to the title.
			if (ani_step> 0) {
				load_img(1);
				screen = 1;
				MPlay(0);
			}
		} else if (screen == 200) {    
			if (keyCode == -7) {
				// Skip: sets the prologue to its last scripted frame, so the next two paints
				// finish it.
				ani_step = 117;    
			}
		} else if (screen == 1) {
			if (ani_step > 7) {
				// Leaving the title drops the title-only images before the welcome screen.
				imgE = null;
				imgAw = null;
				imgPT = null;
				screen = 123;
				ani_step = 0;
				System.gc();    
			}
		} else {
			if (screen == 123) {
				if (ani_step > 1) {
					// On the welcome screen -7 opens the full menu and -6 the short one.
					if (keyCode == -6 || keyCode == -7) {
						if (keyCode == -7) {
							menu_mode = 0;
						} else if (keyCode == -6) {
							menu_mode = 1;
						}
						imgWel = null;
						load_img(2);
						screen = 2;
						m_mode = 0;
						System.gc();
					}
				}
			}
		}
	}
        
	/**
	 * Plays sound n (0–6, each mapped to a MIDI resource) only when vol > 0, creating a new clip
	 * each call and keeping it in audioClip for pause_game; failures are ignored.
	 */
	public void MPlay(int n) {
                if (vol > 0) {
                        audioClip = null;
                        String tt = null;
                        try {
                                if (n == 0) tt = "/0.mid";
                                else if (n == 1) tt = "/1.mid";    
                                else if (n == 2) tt = "/3.mid";
                                else if (n == 3) tt = "/4.mid";
                                else if (n == 4) tt = "/5.mid";
                                else if (n == 5) tt = "/6.mid";
                                else if (n == 6) tt = "/7.mid";        
                                audioClip = new AudioClip(3, tt);
                                audioClip.play(1, 3);
                        } catch (Exception vs) {
                        }
                }
        }
	
	public void call_vib(int i) {
		// Vibration starts only when vib is 1.
		if (vib == 1) Vibration.start(i, 3);
	}
        
        /**
         * pause_game(1) pauses the loop, remembering game_on, and stops the sound; pause_game(0)
         * restores it. In play, p_mode 100 redraws the strip without the intro.
         */
        public void pause_game(int i) {
                if (i == 0) {
                        game_on = t_game_on;
                        if (screen == 10) p_mode = 100;
                } else {
                        t_game_on = game_on;
                        game_on = false;
                        if (audioClip != null) audioClip.stop();
                }
       	}
        
        /**
         * Same as pause_game(0).
         */
        public void showNotify() {
                // Canvas calls showNotify each time the screen becomes visible, the first time
                // included; t_game_on starts true, so the first show leaves the loop running.
                game_on = t_game_on;
                if (screen == 10) p_mode = 100;
        }
}
