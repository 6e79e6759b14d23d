/*
 * Shows the running score in a top-anchored label on its own fit-viewport stage and keeps the
 * score, high score and play counter in statics loaded from GamePrefs. Words are offered with
 * their points; a strictly better one becomes pending, and commitPending stores and saves it as
 * the best. update, called each frame, raises LevelDisplay.currentLevel once the score has stayed
 * at the level goal for 0.3 seconds. It then shows the level message, clears the pending presses,
 * plays a sound and may show an interstitial ad. Score changes go to the label through a runnable
 * posted to the application loop.
 */
package app.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.BookwormGame;
import app.game.GameScreen;
import app.game2.GameInputController;
import app.tile.BoardScreen;

/*
*  handle score logic
*/
public class ScoreView implements Disposable{

	public Stage stage;
	private Viewport viewport;
	
	/**
	 * Score font drawn from the gray atlas; useGrayStyle swaps to it and dispose releases its
	 * font.
	 */
	private Label.LabelStyle grayStyle;
	private Label.LabelStyle whiteStyle;
	private Label scoreLabel;
	
	  /**
	   * score, highScore, playTime and levelCheckEnabled are static. Every ScoreView shares them,
	   * and any instance's dispose zeroes them for all.
	   */
	  public static long score = 0;
	  
      public static long highScore;
      
	  public static long playTime = 0;
	  
	  /**
	   * Best word score loaded from GamePrefs; offerScore compares new scores against it.
	   */
	  private long bestPoints;
	
	  private float timer = 0;
	  
	  private  String bestWord;
	  
	  public static boolean levelCheckEnabled = false;
	  
	  private GameScreen screenRef;
	  private BoardScreen gameRef;	
	  
	  /**
	   * pendingWord, pendingScore and hasPending hold a candidate best word until commitPending
	   * saves it.
	   */
	  private String pendingWord;
	  private long pendingScore;
	  private boolean hasPending;
	  /**
	   * Set to true at the end of every update call and cleared at the start of any call whose
	   * gates all pass.
	   */
	  public boolean frameDone;
	  
	  private SoundManager soundManager;

	/**
	 * Reloads the saved values into the statics on every construction. playTime comes from
	 * getTimer and is written back through setTimer, so it behaves as a persisted counter.
	 */
	public ScoreView(SpriteBatch sharedBatch, GameScreen gameScreen, BoardScreen gameRef, SoundManager soundManager) {
		this.soundManager = soundManager;
		  score = GamePrefs.getScore();
		  playTime = GamePrefs.getTimer();
		  bestWord = GamePrefs.getBestWord();
		  bestPoints = GamePrefs.getBestPoints(); 
		  highScore = GamePrefs.getHighestScore();
		  
		  levelCheckEnabled = true;
		  
		  screenRef = gameScreen;
		  this.gameRef = gameRef;
			viewport = new FitViewport(720, BookwormGame.config.getHeight(), new OrthographicCamera());
			stage = new Stage(viewport, sharedBatch);
			
			Table table = new Table();
			table.top();
			table.setFillParent(true);


			Texture scoreTexture = new Texture(Gdx.files.internal("font/scorer.png"), true);
			scoreTexture.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

			BitmapFont scoreFont = new BitmapFont(Gdx.files.internal("font/scorer.fnt"), new TextureRegion(scoreTexture), false);
			scoreFont.setOwnsTexture(true);
			
			whiteStyle = new Label.LabelStyle(scoreFont, Color.WHITE);
			
			
			Texture scoreTexture_gray = new Texture(Gdx.files.internal("font/scorer_gray.png"), true);
			scoreTexture_gray.setFilter(BookwormGame.minFilter, BookwormGame.magFilter);

			BitmapFont scoreFont_Gray = new BitmapFont(Gdx.files.internal("font/scorer_gray.fnt"), new TextureRegion(scoreTexture_gray), false);
			scoreFont_Gray.setOwnsTexture(true);
			
			grayStyle = new Label.LabelStyle(scoreFont_Gray, Color.WHITE);
		
		    // The label starts from the score just loaded, with thousands grouping, e.g. 12345
		    // shows as 12,345.
		    scoreLabel = new Label(String.format("%,d",  score), whiteStyle);
			scoreLabel.setFontScale(BookwormGame.config.getScoreFontScale());
			
			table.add(scoreLabel).expandX().padTop(BookwormGame.config.getScorePadTop());
		
			stage.addActor(table);
			
	}

	/**
	 * Clamps instead of wrapping: when the headroom Long.MAX_VALUE - score is no greater than
	 * points, score becomes Long.MAX_VALUE; e.g. a score of MAX - 5 plus 5 points gives MAX. The
	 * label is refreshed through a posted runnable, not immediately.
	 */
	public void addScore(long points) {
	    // Check for overflow: if points would exceed Long.MAX_VALUE
	    if ((score + points > Long.MAX_VALUE) || (Long.MAX_VALUE - score <= points)) {
	        // set directly to Long.MAX_VALUE to prevent overflow
	        score = Long.MAX_VALUE;
	    } else {
	        // no overflow, safe to add
	        score += points;
	    }
	  
	    // reflect update on the ui
	    refreshLabel();
	}

	/*
	*   store the pending best word and its score as the current best
	*/
	public void commitPending() {
	    // hasPending stays true after saving, so a second call saves the same word and points
	    // again.
	    if(hasPending) {
	        bestWord = pendingWord;
			bestPoints = pendingScore;
	
			// persist new best
			GamePrefs.setBestWord(bestWord);
			GamePrefs.setBestPoints64(bestPoints);
		}
	}
	
	public void offerScore(long score, String word) {
	    // A tie with bestPoints also clears any earlier pending word, so only a strictly higher
	    // score survives until commit.
	    boolean strictlyBetter = score > bestPoints;
	    if(!strictlyBetter) {
	        hasPending = false;
	        return;
	    }
	    pendingWord = word;
	    pendingScore = score;
	    hasPending = true;
	}

	@Override
	public void dispose() {
	   	  if(stage != null) {
	   			stage.dispose();
	   		stage = null;
	   	  }
	   	  
           if(grayStyle != null) {
	        	grayStyle.font.dispose();
        	grayStyle = null;
	          }
	          
	          if(whiteStyle != null) {
	        	  whiteStyle.font.dispose(); 
	        	 whiteStyle = null;
	        }
	          
	         if(viewport != null) {
	         	viewport = null;
	         }
	         
	         if(scoreLabel != null) {
	        	 scoreLabel =  null;
	         }
	         
	         if(screenRef != null) {
	        	 screenRef = null;
	         }
	         
	         if(gameRef != null) {
	        	 gameRef = null;
	         }
	         
	         if(soundManager != null) {
	        	 soundManager = null;
	         }
	         
	         if(bestWord != null) {
	        	 bestWord = null;
	         }
	         
	         if(pendingWord != null) {
	        	 pendingWord = null;
	         }
	         
	         // score, highScore, playTime and levelCheckEnabled are static, so these writes reset
	         // them for every ScoreView.
	         score = 0;
					
			 highScore = 0;
			 
			 bestPoints = 0;
			 
			 pendingScore  = 0;
			 
		     playTime = 0;
		     
		     timer = 0;
		     
		     if(hasPending) {
		    	 hasPending = false;
		     }
		     
		     if(frameDone) {
		    	 frameDone = false;
		     }
		     
		     if(levelCheckEnabled) {
		    	 levelCheckEnabled = false;
		     }
	   	  
		
	}

	
	/*
	*  level up once the score reaches the current level's goal
	*/
	public void update(float delta) {
	         // The level check runs only while the board is enabled, the game state is GAME, no
	         // fire is remaining, the screen is not transitioning and levelCheckEnabled is set.
	         if (GameInputController.boardEnabled
		         && levelCheckEnabled
		         && GameInputController.gameState == GameInputController.GameState.GAME
		         && !GameInputController.fireRemaining
		         && !screenRef.isTransitioning()) {
		    if(frameDone) frameDone = false;

			// A score pinned at Long.MAX_VALUE never triggers a level-up, even though it meets the
			// goal.
			if(LevelDisplay.currentLevel > 0 
				&& LevelDisplay.currentLevel < Long.MAX_VALUE
				&& score >= LevelDisplay.scoreForCurrentLevel()
				&& score != Long.MAX_VALUE
				){
					// The timer grows only while the score meets the goal, so the level rises 0.3
					// seconds after the goal is first reached.
					timer += delta;		

					if(timer >= 0.3f) {
					    LevelDisplay.currentLevel++;
					      
					    // The LEVEL text goes to the stats tracker only when the message label is
					    // empty.
					    if(gameRef.getMessageLabel().getText().isEmpty()){
					      gameRef.getStatsTracker().setText(String.format("LEVEL %,d", LevelDisplay.currentLevel));
					         }
					      
					    screenRef.setOverlayActive(true);
   
						// Clearing this stops further level-ups until something sets it true
						// again; the constructor is the place shown that does so.
						levelCheckEnabled = false;
						
						// make a sound .
						soundManager.playLevelUp(); 
					      
						screenRef.getGameplay().getMessageLabel().setText(String.format("Level %,d", LevelDisplay.currentLevel));
					      
					    screenRef.getInputHandler().clearPendingPresses();
					      
					    screenRef.getGameplay().setLevelUpShown(true); 
				        timer = 0;
				        
				        // show interstitial ads
                        if(BookwormGame.title != null && screenRef.getGame().platform.isInterstitialReady()) {
					     screenRef.getGame().platform.showInterstitial();
							}
							
						}
				}
	         }
			frameDone = true;
            }

			public String getBestWord() {
				return bestWord;
			}

			public long getTime() {
				return playTime;
			}

			/**
			 * increment the counter and persist it.
			 */
			public void incrementTime() {
				// Each call adds one and saves the new value at once.
				playTime +=1;
				GamePrefs.setTimer(playTime);
			}

			/**
			 * reset best word and its score.
			 */
		       public void reset() {
		    	   // Uses "!" rather than null, and bestPoints 0, so any positive offered score
		    	   // becomes pending next. Nothing is persisted here.
		    	   bestWord  = "!";
		    	   bestPoints = 0;
		    	   
		    	   pendingWord  = "!";
		    	   pendingScore = 0;
		       }
			
		       /*
		        * reset current score to 0
		        */
		       public void clear() {
		    	   score = 0;
		    	   // Sets the text directly rather than posting it like refreshLabel does.
		    	   scoreLabel.setText(String.format("%,d", score));
		       }
		       
		       public void resetTime() {
		    	   playTime = 0;
		       }
		       
					       public void setScore(long score) {
					    	   // Changes only the displayed text; the static score keeps its
					    	   // value.
					    	   scoreLabel.setText(String.format("%,d",  score));
					       }
					       

					       public void useWhiteStyle() {
					    	   scoreLabel.setStyle(whiteStyle);
					       }
					       
					       public void useGrayStyle() {
					    	   scoreLabel.setStyle(grayStyle);
					       }
					       
					       public void refreshLabel() {
					    	   // The runnable reads score when it runs, so several quick addScore
					    	   // calls all show the latest total.
					    	   Gdx.app.postRunnable(new Runnable() {
					    	            @Override
					    	            public void run() {
					    	                scoreLabel.setText(String.format("%,d", score));
					    	            }
					    	        });
					       }
					       
}
