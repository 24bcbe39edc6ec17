/*
 * An OpenGL ES 2 surface that carries the game's input in both directions. Touches are packed into
 * EventParams and pushed to AppContext, while text edits, purchase results and SDK results are
 * queued onto the render thread with queueEvent, where they reach the Render object or native
 * static methods. The soft keyboard is driven by static calls that post messages to a Handler
 * built in the constructor; that Handler positions and fills the TextEditer before showing the
 * IME. Each construction overwrites the static mainView, handler and textInputWraper, so the
 * newest Viewer receives all static traffic, and setRenderer and setTextField must run before text
 * and keyboard calls can reach their targets.
 */
package com.gardetec.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardetec.AppContext;
import com.gardetec.EventParams;
import com.gardetec.purchase.IabResult;
import com.gardetec.purchase.Inventory;
import com.gardetec.purchase.Products;
import com.gardetec.purchase.Purchase;
import com.gardetec.purchase.PurchaseHandler;
import com.gardetec.qihoo.QihooUtil;

public class Viewer extends GLSurfaceView {

    /**
     * Set at the end of the constructor and null until the first Viewer is built; QihooUtil
     * reaches the running view through it.
     */
    public static Viewer mainView;
    private Render mRenderer;
    private TextEditer mTextField;

    /**
     * A copy of the previous event, read for the "previous" coordinates of each up and move. It is
     * copied with obtain because the system reuses the MotionEvent passed to onTouchEvent.
     */
    private MotionEvent lastMotionEvent;

	private static TextInputWraper textInputWraper;	
    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    /**
     * The vertical offset in pixels applied to the text field when the keyboard opens, set through
     * setInputOption.
     */
    public static int __shift = 0;
    /**
     * The keyboard kind chosen by setInputOption. A value equal to __ime_number (1) asks for a
     * numeric keypad; any other value asks for plain text.
     */
    public static int __ime = 0;
    private static int __ime_number = 1;
    /**
     * Created in the constructor with no explicit Looper, so it is bound to the constructing
     * thread. The static openIMEKeyboard and closeIMEKeyboard post to it, so callers on other
     * threads never touch the views directly.
     */
    private static Handler handler;

    public Viewer(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
        
        textInputWraper = new TextInputWraper(this);
        
        handler = new Handler() {

        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case HANDLER_OPEN_IME_KEYBOARD:
        			// The field must accept focus; if requestFocus fails, the keyboard is not
        			// shown.
        			if (null != mTextField && mTextField.requestFocus()) {
        				
        				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextField
        						.getLayoutParams();
        				// Puts the field's bottom edge on the shift line: with __shift 600 and a
        				// field 80 pixels high, topMargin becomes 520.
        				layoutParams.topMargin = __shift - mTextField.getHeight();
        				mTextField.setLayoutParams(layoutParams);
        				
        				// clear the field before the text watcher is attached again
			                    mTextField.removeTextChangedListener(textInputWraper);
			                    mTextField.setText("");
			                    int inputType = InputType.TYPE_CLASS_TEXT;
        				if(__ime == __ime_number )
        					inputType = InputType.TYPE_CLASS_NUMBER;
        				mTextField.setInputType(inputType);
        				// msg.obj is the renderer text captured by openIMEKeyboard. It is appended
        				// while the watcher is detached, and setOriginText gives the wrapper the
        				// same starting text.
        				String text = (String) msg.obj;
        				mTextField.append(text);
        				textInputWraper.setOriginText(text);

			                    mTextField.addTextChangedListener(textInputWraper);

			                    InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			                    // Calls showSoftInput only when the IME is not already active for
			                    // the main view.
			                    if (!imm.isActive(mainView)) {
			                        imm.showSoftInput(mTextField, 0);
			                    }

			                    Log.d("IONView", "showSoftInput");
        			}
        			break;

			            case HANDLER_CLOSE_IME_KEYBOARD:
			                if (null != mTextField) {
			                    // Detaching the watcher first keeps the setText("") below from
			                    // reaching textInputWraper as an edit.
			                    mTextField.removeTextChangedListener(textInputWraper);

			                    InputMethodManager imm = (InputMethodManager) mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			                    imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
			                    mTextField.setText("");
			                    Log.d("IONView", "hideSoftInput");
			                }
			                break;

        			default:
        				break;
        		}
        	}

        };
        
		mainView = this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// getActionIndex identifies the pointer that went down or up; moves report every pointer
		// instead.
		int pointerCount = event.getPointerCount();
		int changeIndex = event.getActionIndex();
		
		float x;
		float y;
		float prex;
		float prey;
		
		// Masking strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			x = event.getX(changeIndex);
			y = event.getY(changeIndex);

			// The slot layout is: int 0 holds the value the code labels a touch event, int 1 the
			// phase (1 down, 2 move, 3 up), int 2 the pointer count, and floats from slot 3 the
			// coordinates. A down has no previous point, so its previous slots are 0.
			EventParams touchDown = new EventParams();

			// touch event, down
			touchDown.setInt(0, 4);
			touchDown.setInt(1, 1);
			touchDown.setInt(2, 1);
			touchDown.setFloat(3, x);
			touchDown.setFloat(4, y);
			touchDown.setFloat(5, 0.0f);
			touchDown.setFloat(6, 0.0f);
			AppContext.pushEvent(touchDown);

			lastMotionEvent = MotionEvent.obtain(event);

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:

			x = event.getX(changeIndex);
			y = event.getY(changeIndex);
			// Previous coordinates are taken from the same pointer index in the last stored event.
			prex = lastMotionEvent.getX(changeIndex);
			prey = lastMotionEvent.getY(changeIndex);

			EventParams touchUp = new EventParams();

			// touch event, up
			touchUp.setInt(0, 4);
			touchUp.setInt(1, 3);
			touchUp.setInt(2, 1);
			touchUp.setFloat(3, x);
			touchUp.setFloat(4, y);
			touchUp.setFloat(5, prex);
			touchUp.setFloat(6, prey);
			AppContext.pushEvent(touchUp);

			lastMotionEvent = MotionEvent.obtain(event);

			break;

		case MotionEvent.ACTION_MOVE:

			EventParams touchMove = new EventParams();

			// touch event, move
			touchMove.setInt(0, 4);
			touchMove.setInt(1, 2);
			touchMove.setInt(2, pointerCount);

			for (int i = 0; i < pointerCount; i++) {

				x = event.getX(i);
				y = event.getY(i);
				prex = lastMotionEvent.getX(i);
				prey = lastMotionEvent.getY(i);

				// Each pointer takes four float slots starting at 4*i+3, in the order x, y,
				// previous x, previous y. With two pointers, pointer 0 fills slots 3 to 6 and
				// pointer 1 fills slots 7 to 10.
				touchMove.setFloat(4 * i + 3, x);
				touchMove.setFloat(4 * i + 4, y);
				touchMove.setFloat(4 * i + 5, prex);
				touchMove.setFloat(4 * i + 6, prey);

			}
			AppContext.pushEvent(touchMove);

			lastMotionEvent = MotionEvent.obtain(event);

			break;

		default:
			break;
		}

		// Returning true consumes every event, so the later moves and ups of a gesture keep coming
		// to this view.
		return true;
	}

	@Override
	public void setRenderer(Renderer renderer) {

		// The cast makes any Renderer that is not a Render fail here with ClassCastException; the
		// text and keyboard methods later call mRenderer.
		mRenderer = (Render)renderer;
		
		super.setRenderer(mRenderer);
	}

	public TextView getTextField() {
	        return mTextField;
	    }

	    /**
	     * A null view clears the field and skips the wiring. When textInputWraper exists, it
	     * becomes the editor-action listener, the field gets a back-reference to this view, and
	     * this view requests focus.
	     */
	    public void setTextField(TextEditer view) {
	        mTextField = view;
	        if (null != mTextField && null != textInputWraper) {
	        	mTextField.setOnEditorActionListener(textInputWraper);
		    	mTextField.setMainView(this);
		    	requestFocus();
	        }
	    }

	    public static void openIMEKeyboard() {
	        Message msg = new Message();
	        msg.what = Viewer.HANDLER_OPEN_IME_KEYBOARD;
	        // Reads the renderer text on the caller's thread when the call is made, so mRenderer
	        // must already be set; the handler then puts that text in the field.
	        msg.obj = mainView.getContentText();
	        handler.sendMessage(msg);
	    }
	    
	    /**
	     * Only stores the values; they take effect the next time the open-keyboard message is
	     * handled.
	     */
	    public static void setInputOption (int shift, int ime) {
	    	__shift = shift;
	    	__ime = ime;
	    }
	    
	    public static void closeIMEKeyboard() {
	        Message msg = new Message();
	        msg.what = Viewer.HANDLER_CLOSE_IME_KEYBOARD;
	        handler.sendMessage(msg);
	    }

	    
	    private String getContentText() {
	        return mRenderer.getContentText();
	    }
	    
	    // native method call ----- start ------
	    public void insertText(final String text) {
	        // queueEvent runs the Runnable on the GL thread, so text changes reach the renderer on
	        // the thread that draws. The final parameters are captured for that later run.
	        queueEvent(new Runnable(){
	            @Override
	            public void run() {
	                mRenderer.handleInsertText(text);
	            }
	        });
	    }
	    
	    public void replaceText(final String text) {
	        queueEvent(new Runnable(){
	            @Override
	            public void run() {
	                mRenderer.handleReplaceText(text);
	            }
	        });
	    }
	    @Override
		public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
			Log.d("tag", "onSizeChanged!");
		}
	    public void deleteText(final int pos, final int len) {
	        queueEvent(new Runnable(){
	            @Override
	            public void run() {
	                mRenderer.handleDeleteText(pos, len);
	            }
	        });
	    }
	    
	    public void inputboard_will_close()
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	mRenderer.handleInputBoardWillClose();
	            }
	        });
	    }
	    
	    /**
	     * Each purchase_* method relays its result to a PurchaseHandler native method on the GL
	     * thread. The IabResult fields are read only when the Runnable runs.
	     */
	    public void purchase_init_finished(final int responsecode, final String responsetext)
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	PurchaseHandler.nativeInitialFinished(responsecode, responsetext);
	            }
	        });
	    }

	    public void purchase_product_finished(final IabResult result, final Products products)
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	PurchaseHandler.nativeProductFinished(result.getResponse(), result.getMessage(), products);
	            }
	        });
	    }
	    
	    public void purchase_payment_finished(final IabResult result, final Purchase purchase)
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	PurchaseHandler.nativePaymentFinished(result.getResponse(), result.getMessage(), purchase);
	            }
	        });
	    }
	    
	    public void purchase_inventory_finished(final IabResult result, final Inventory inventory)
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	PurchaseHandler.nativeInventoryFinished(result.getResponse(), result.getMessage(), inventory);
	            }
	        });
	    }

	    public void purchase_consume_finished(final IabResult result, final String productid, final String orderid, final String token)
	    {
	    	queueEvent(new Runnable(){
	            @Override
	            public void run() {
	            	PurchaseHandler.nativeConsumeFinished(result.getResponse(), result.getMessage(), productid, orderid, token);
	            }
	        }); 
	    }
	    
	    /**
	     * Called from QihooUtil's login callback: err is 0 with the token, or -1 with an empty
	     * string.
	     */
	    public void qihoo_loginfinished(final int err, final String authorizationCode)
	    {
	    
	    	queueEvent(new Runnable(){
	    		@Override
	    		public void run() {   
	    			QihooUtil.nativeLoginFinished(err, authorizationCode);
	    		}
	        });
	    }
	    
	    /**
	     * Relays the SDK's error_code and error_msg exactly as received.
	     */
	    public void qihoo_paystatechange(final int err, final String msg)
	    {
	    	queueEvent(new Runnable(){
	    		@Override
	    		public void run() {   
	    			QihooUtil.nativePayStateChange(err, msg);
	    		}
	        });

	    }
	    //native method call ----- end ------
}
