package vn.lorbelix.thuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Choreographer;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public final class MainActivity extends Activity {

    static final String TAG = "Army250";

    GameView view;

    // kich thuoc luoi game: rong co dinh 320, cao tinh theo man hinh luc khoi dong
    static int gameWidth = 320;
    static int gameHeight = 466;
    static boolean started = false;

    // so lan activity duoc tao
    static int created = 0;

    // hop thoai nhap chu dang mo
    AlertDialog dialog;
    EditText dialogEdit;
    TextReq dialogReq;

    static final class TextReq {
        final String title;
        String text;
        final int max, constraints;

        TextReq(String title, String text, int max, int constraints) {
            this.title = title;
            this.text = text;
            this.max = max;
            this.constraints = constraints;
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        Native.act = this;
        // phím âm lượng điều chỉnh âm game
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.setStatusBarColor(0xFF63CCFF);

        anDieuHuong();

        view = new GameView(this);
        setContentView(view);
        created++;
        Log.i(TAG, "[app] activity tao (lan " + created + ", game "
            + (started ? "dang chay" : "chua chay") + ")");

        // co yeu cau nhap chu dang cho thi mo hop
        if (pending != null)
            view.post(new Runnable() {
                public void run() { showPending(); } });
    }

    // an thanh dieu huong, noi dung ve tran xuong mep duoi
    static final int UI_AN_DIEU_HUONG =
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    void anDieuHuong() {
        View decor = getWindow().getDecorView();
        // The flags are set only when they differ, so focus and resume calls do not reapply the
        // same value.
        if (decor.getSystemUiVisibility() != UI_AN_DIEU_HUONG)
            decor.setSystemUiVisibility(UI_AN_DIEU_HUONG);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) anDieuHuong();
    }

    @Override
    protected void onResume() {
        super.onResume();
        anDieuHuong();
        view.resumeFrames();
        Native.soundPauseAll(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // không lặp khung hình khi ẩn, nhả mọi phím đang giữ
        view.pauseFrames();
        // Every held key and touch is released, so the game never sees a key stuck down after
        // resume.
        view.releaseAll();
        Native.soundPauseAll(true);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[app] activity huy"
            + (isFinishing() ? " (ket thuc)" : ""));
        // dong hop thoai khong bao game; ban text duoc giu trong TextReq
        closeDialogSilently();
        // Clear the reference only if no newer activity has already taken it.
        if (Native.act == this) Native.act = null;
        super.onDestroy();
    }

    // phím cứng: map sang mã phím J2ME; phím ký tự hiển thị gửi thẳng mã ký tự
    // (1 = nhấn, 2 = nhả)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        int code = keyCode(keyCode);
        if (code != 0) {
            // Auto-repeats are still consumed, but only the first down reaches the game.
            if (ev.getRepeatCount() == 0) // giữ phím không lặp
                Native.post(1, code, 0);
            return true;
        }
        int ch = ev.getUnicodeChar();
        // Printable ASCII 33..126 is sent as a press and an immediate release. onKeyUp does not
        // handle these keys, so no second release arrives. Space never gets here because keyCode
        // maps it to -5.
        if (ch > 32 && ch < 127) {
            Native.post(1, ch, 0);
            Native.post(2, ch, 0);
            return true;
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        int code = keyCode(keyCode);
        if (code != 0) {
            Native.post(2, code, 0);
            return true;
        }
        return super.onKeyUp(keyCode, ev);
    }

    // mã phím J2ME: -1..-4 hướng, -5 bắn, -6 mềm trái, -7 mềm phải, -8 xoá
    private static int keyCode(int k) {
        switch (k) {
        case KeyEvent.KEYCODE_DPAD_UP:    return -1;
        case KeyEvent.KEYCODE_DPAD_DOWN:  return -2;
        case KeyEvent.KEYCODE_DPAD_LEFT:  return -3;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_SPACE:      return -5;
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_F1:         return -6;
        // Back maps to a game soft key and is consumed, so it never reaches the default handling
        // that would finish the activity.
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_ESCAPE:
        case KeyEvent.KEYCODE_F2:         return -7;
        case KeyEvent.KEYCODE_DEL:        return -8;
        }
        return 0;
    }

    // ---- textbox ----

    // yêu cầu nhập chữ đang chờ; mở khi có activity
    static TextReq pending;

    static void requestTextBox(String title, String text, int max, int constraints) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // This always runs on the main thread, so pending is touched from one thread only.
                // A new request replaces any older one, whose callbacks then do nothing.
                pending = new TextReq(title, text, max, constraints);
                MainActivity a = Native.act;
                // With no live activity the request stays in pending. The next onCreate opens it.
                if (a == null || a.isFinishing()) return;
                a.showPending();
            }
        });
    }

    // đóng hộp đang mở KHÔNG báo game: chốt bản text mới nhất vào model để mở lại
    void closeDialogSilently() {
        AlertDialog d = dialog;
        if (d == null) return;
        // The typed text is copied back only while this dialog's request is still pending.
        // Reopening the box after recreation then shows the text the user had typed.
        if (dialogEdit != null && dialogReq != null && dialogReq == pending)
            dialogReq.text = dialogEdit.getText().toString();
        dialog = null;
        dialogEdit = null;
        dialogReq = null;
        d.setOnCancelListener(null); // không tính là huỷ
        try { d.dismiss(); } catch (Throwable ignored) { }
    }

    // giấu bàn phím mềm
    void hideIme(View v) {
        try {
            InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && v != null && v.getWindowToken() != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Throwable ignored) { }
    }

    // chỉ báo xong cho đúng yêu cầu đang chờ; yêu cầu đã bị thay thì bỏ qua
    static void finishText(TextReq req, boolean accept, String value) {
        // The identity check lets a request report only once. A request replaced by a newer one
        // never reports, even if its old dialog is still clicked. pending is cleared first, so a
        // second OK, cancel or Back for the same request is dropped.
        if (pending != req) return;
        pending = null;
        Native.textDone(accept, accept ? value : null);
    }

    void showPending() {
        final TextReq req = pending;
        if (req == null || isFinishing()) return;
        // Held keys are released first, because the dialog takes input and the matching key-ups
        // would never reach the view.
        view.releaseAll();
        // bỏ hộp cũ (chốt text về model rồi mới đóng)
        closeDialogSilently();
        final EditText editor = new EditText(this);
        editor.setText(req.text == null ? "" : req.text);
        editor.setSingleLine(true);
        editor.setSelectAllOnFocus(true);
        // ràng buộc J2ME: 1=EMAILADDR 2=NUMERIC 3=PHONENUMBER 4=URL 5=DECIMAL,
        // 0x10000=PASSWORD
        int constraint = req.constraints & 0xffff;
        int type;
        if (constraint == 2)
            type = InputType.TYPE_CLASS_NUMBER
                | ((req.constraints & 0x10000) != 0
                    ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0);
        else if (constraint == 5)
            type = InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        else if (constraint == 3)
            type = InputType.TYPE_CLASS_PHONE;
        else if (constraint == 1)
            type = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        else if (constraint == 4)
            type = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI;
        else
            type = InputType.TYPE_CLASS_TEXT
                | ((req.constraints & 0x10000) != 0
                    ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editor.setInputType(type);
        // A max of 0 or less means no length limit.
        if (req.max > 0)
            editor.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(req.max)});

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        // A null or empty title falls back to the default label.
        b.setTitle(req.title == null || req.title.length() == 0 ? "Nhập" : req.title);
        b.setView(editor);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
                hideIme(editor);
                finishText(req, true, editor.getText().toString());
            }
        });
        b.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int w) {
                hideIme(editor);
                finishText(req, false, null);
            }
        });
        // Back = huỷ
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                finishText(req, false, null);
            }
        });
        final AlertDialog d = b.create();
        d.setCanceledOnTouchOutside(false);
        // đóng bằng mọi cách vẫn giấu bàn phím (chờ 1 nhịp)
        d.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            // The keyboard is hidden one tick later, after the dialog window is gone, however the
            // dialog closed.
            public void onDismiss(DialogInterface dlg) {
                view.post(new Runnable() {
                    public void run() { hideIme(view); }
                });
            }
        });
        // Done/Go hoặc Enter = bấm OK
        editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent ev) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_GO
                    || (ev != null
                        && ev.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && ev.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Done, Go and Enter go through the OK button, so they share its keyboard
                    // hiding and single report.
                    d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });
        editor.setImeOptions(EditorInfo.IME_ACTION_DONE);

        Window win = d.getWindow();
        if (win != null)
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        d.show();
        editor.requestFocus();
        // The dialog is recorded only after it is shown, so closeDialogSilently sees a dialog that
        // is actually open.
        dialog = d;
        dialogEdit = editor;
        dialogReq = req;

        Log.i(TAG, "[app] hop nhap chu kieu " + req.constraints);
    }

    // khởi động game với chiều cao đã chọn; đã chạy thì thôi
    void startGame(int h) {
        if (started) return;
        gameHeight = h;
        File rms = new File(getFilesDir(), "rms");
        rms.mkdirs();
        // On failure started stays false, so the next onSizeChanged runs startGame again.
        if (!Native.start(getAssets(), rms.getAbsolutePath(), gameWidth, gameHeight)) {
            Log.e(TAG, "khong khoi dong duoc runtime");
            return;
        }
        started = true;
        view.makeFrame();
    }

    /** Bàn vẽ + bàn phím điện thoại */
    static final class GameView extends View implements Choreographer.FrameCallback {

        GameView(MainActivity a) {
            super(a);
            act = a;
            setFocusable(true);
            setFocusableInTouchMode(true);
            pix.setFilterBitmap(false); // pixel-art: phóng không mờ
            pix.setAntiAlias(false);
            pix.setDither(false);
            line.setColor(0xFFA1CFED);
            line.setStrokeWidth(1f);
            // màu mũi tên cho các phím hướng
            arrow.setColor(0xFF454D5C);
            arrow.setStyle(Paint.Style.STROKE);
            arrow.setStrokeCap(Paint.Cap.ROUND);
            arrow.setStrokeJoin(Paint.Join.ROUND);
            arrow.setAntiAlias(true);
            // ảnh PNG của nhãn các phím không phải hướng, giải mã 1 lần;
            // lỗi thì null (không vẽ nhãn)
            labels[0] = decode(PadLabels.F1);
            labels[2] = decode(PadLabels.LUC);
            labels[3] = decode(PadLabels.F2);
            labels[7] = decode(PadLabels.OK);
        }

        /**
         * Any decode failure gives null, and a null label is simply not drawn.
         */
        static Bitmap decode(String b64) {
            try {
                byte[] b = Base64.decode(b64, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(b, 0, b.length);
            } catch (Throwable e) {
                return null;
            }
        }

        // mã phím J2ME của 8 ô (2 hàng x 4 cột)
        static final int[] CODES = {
            -6, -1, -40, -7,
            -3, -2, -4,  -5
        };
        // ô là phím hướng: vẽ mũi tên thay nhãn, vuốt được sang ô hướng khác
        static final boolean[] DIR = {
            false, true, false, false,
            true,  true, true,  false
        };

        final Rect canvasR = new Rect(); // vùng vẽ bàn vẽ giữ tỉ lệ
        final Rect padR = new Rect();    // vùng bàn phím điện thoại
        final Paint pix = new Paint();
        final Paint fill = new Paint();
        final Paint line = new Paint();
        final Paint arrow = new Paint();
        final Bitmap[] labels = new Bitmap[8];
        final int[] cellCount = new int[8];    // số con trỏ đang giữ mỗi ô
        final int[] keyOwner = new int[8];     // số con trỏ đang nhấn mỗi phím
        final SparseIntArray padPtr = new SparseIntArray(); // pointer -> ô
        int canvasPtr = -1;                    // pointer đang ở bàn vẽ

        final MainActivity act;
        Bitmap frame;
        String lastLayout;

        void makeFrame() {
            // The bitmap is sized to the game grid and cleared to black until the first frame is
            // copied.
            frame = Bitmap.createBitmap(gameWidth, gameHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF000000);
            layout(getWidth(), getHeight());
            invalidate();
        }

        // vẽ theo nhịp hiển thị (Choreographer): mỗi nhịp kéo khung mới nhất
        boolean framesOn;
        int lastFrame = 0;

        void resumeFrames() {
            // The guard stops a second resume from queuing a duplicate callback.
            if (!framesOn) {
                framesOn = true;
                Choreographer.getInstance().postFrameCallback(this);
            }
        }

        void pauseFrames() {
            framesOn = false;
            Choreographer.getInstance().removeFrameCallback(this);
        }

        @Override
        public void doFrame(long t) {
            // This guard drops a tick that arrives after pauseFrames. Reposting at the end keeps
            // the loop running only while framesOn is true.
            if (!framesOn) return;
            Bitmap f = frame;
            if (f != null) {
                int v = Native.copyFrame(f, lastFrame);
                // copyFrame returns a value that changes when a newer frame was copied. Otherwise
                // only vsync is reported.
                if (v != lastFrame) { // có khung mới mới vẽ lại màn
                    lastFrame = v;
                    invalidate(canvasR);   // pad không đổi
                }
            }
            // The runtime receives every display tick's frame time, in nanoseconds, whether or not
            // a frame was drawn.
            Native.vsync(t);
            Choreographer.getInstance().postFrameCallback(this);
        }

        @Override
        protected void onSizeChanged(int w, int h, int ow, int oh) {
            super.onSizeChanged(w, h, ow, oh);
            // Only the first view after process start picks the height. Later activities reuse the
            // static gameHeight and started, so the runtime is never restarted. A recreated view
            // has no frame yet, so it only builds one.
            if (!started) { // lần đầu: chọn chiều cao game theo màn hình rồi khởi động
                int s = h - Math.min(topInset(), h / 4);
                // chiếm hết phần còn lại sau bàn phím, chẵn, trong khoảng 360..600
                int pad = padHeight(w, s);
                // Worked example on a 1080x2340 screen with a 63 px top inset: s = 2277, pad =
                // min(540, 956) = 540, and round(1737 * 320 / 1080) = 515. Rounding down to even
                // gives 514, which is inside 360..600. Here 320 is the fixed game width, so the
                // canvas fills the width.
                int gh = Math.round((s - pad) * 320f / Math.max(1, w));
                gh = Math.max(360, Math.min(600, gh - gh % 2));
                act.startGame(gh);
            } else if (frame == null)
                makeFrame();
            layout(w, h);
        }

        static int padHeight(int w, int h) {
            // The pad takes at most half the width and at most 42% of the height. A 1080 px width
            // with a 2277 px usable height gives min(540, 956) = 540.
            return Math.min(w / 2, h * 42 / 100);
        }

        /** inset đỉnh từ WindowInsets; -1 khi chưa biết */
        int topIn = -1;

        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets ins) {
            // The larger of the two top insets is used, never below 0. Layout is redone only when
            // the value changes and the view has a size.
            int top = Math.max(0, Math.max(ins.getSystemWindowInsetTop(),
                ins.getStableInsetTop()));
            if (top != topIn) {
                topIn = top;
                if (getWidth() > 0 && getHeight() > 0) {
                    layout(getWidth(), getHeight());
                    invalidate();
                }
            }
            return ins;
        }

        // dải status bar (inset, hoặc ước lượng khi inset chưa về)
        int topInset() {
            if (topIn >= 0) return topIn;       // insets đã về
            int[] p = new int[2];
            getLocationOnScreen(p);
            // A view already placed below the top of the screen has the status bar outside it, so
            // nothing is reserved.
            if (p[1] > 0) return 0;             // view đã nằm dưới status bar
            int rid = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
            return rid > 0 ? getResources().getDimensionPixelSize(rid) : 0;
        }

        void layout(int w, int h) {
            if (w <= 0 || h <= 0) return;
            // Worked example for 1080x2340 with a 63 px inset and a 514 game height: pad = 540 and
            // s = 1737. The scale is min(3.375, 3.379) = 3.375, so the canvas is 1080x1735,
            // starting 1 px below the inset.
            int st = Math.min(topInset(), h / 4); // dải status bar, tối đa 1/4 chiều cao
            int pad = padHeight(w, h - st);
            padR.set(0, h - pad, w, h);
            padDirty = true;           // rect mới - cache bàn phím hỏng
            int s = h - st - pad;      // bàn vẽ nằm giữa status bar và bàn phím
            float sc = Math.min(w / (float) gameWidth, s / (float) gameHeight);
            int cw = Math.round(gameWidth * sc), ch = Math.round(gameHeight * sc);
            canvasR.set((w - cw) / 2, st + (s - ch) / 2,
                (w - cw) / 2 + cw, st + (s - ch) / 2 + ch);
            arrow.setStrokeWidth(Math.max(2f, w / 160f));
            // Logging is posted so the on-screen position is read after the current layout pass.
            post(new Runnable() { public void run() { logLayout(); } });
        }

        /** Ghi rect canvas + pad trong hệ toạ độ màn hình; chỉ ghi khi đổi */
        void logLayout() {
            int[] p = new int[2];
            getLocationOnScreen(p);
            String s = "[bocuc] canvas " + (p[0] + canvasR.left) + " "
                + (p[1] + canvasR.top) + " " + (p[0] + canvasR.right)
                + " " + (p[1] + canvasR.bottom) + " pad "
                + (p[0] + padR.left) + " " + (p[1] + padR.top) + " "
                + (p[0] + padR.right) + " " + (p[1] + padR.bottom)
                + " game " + gameWidth + " " + gameHeight;
            if (!s.equals(lastLayout)) {
                lastLayout = s;
                Log.i(TAG, s);
            }
        }

        @Override
        protected void onDraw(Canvas g) {
            // This is the same colour as the status bar set in onCreate; keep the two in step.
            g.drawColor(0xFF63CCFF);
            if (frame != null)
                g.drawBitmap(frame, null, canvasR, pix);
            // bàn phím vẽ qua bitmap cache, chỉ vẽ lại khi dirty
            drawPad(g);
        }

        Bitmap padBmp;
        boolean padDirty = true;    // cache bàn phím cần vẽ lại

        void drawPad(Canvas g) {
            int w = padR.width(), h = padR.height();
            if (w <= 0 || h <= 0) return;
            // The cache is rebuilt whenever the pad size changes; a new bitmap is always redrawn.
            if (padBmp == null || padBmp.getWidth() != w || padBmp.getHeight() != h) {
                padBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                padDirty = true;
            }
            if (padDirty) {
                padDirty = false;
                Canvas c = new Canvas(padBmp);
                // Shifting by the pad origin lets the cell code draw in view coordinates into the
                // pad-sized bitmap.
                c.translate(-padR.left, -padR.top); // drawPadCells vẽ tuyệt đối theo padR
                drawPadCells(c);
            }
            g.drawBitmap(padBmp, padR.left, padR.top, null);
        }

        void drawPadCells(Canvas g) {
            int w = padR.width(), h = padR.height();
            // nhãn phóng theo 1 bội số nguyên dùng chung cho cả 8 ô:
            // cùng kích thước, không nhoè
            int maxW = 1;
            // maxW starts at 1 so the division stays defined when every label failed to decode.
            for (Bitmap b : labels)
                if (b != null && b.getWidth() > maxW) maxW = b.getWidth();
            // The scale is one whole-number factor shared by all labels, at least 1, so the widest
            // label fits in 80% of a cell. A 1080 px pad and a 50 px widest label give floor(216 /
            // 50) = 4.
            final int gw = Math.max(1, (int) Math.floor(w / 4f * 0.8f / (float) maxW));
            for (int i = 0; i < 8; i++) {
                int c = i % 4, r = i / 4;
                int l = padR.left + c * w / 4;
                int t = padR.top + r * h / 2;
                int ri = padR.left + (c + 1) * w / 4;
                int bo = padR.top + (r + 1) * h / 2;
                fill.setColor(cellCount[i] > 0 ? 0xFFCCE8FF : 0xFFFFFFFF);
                g.drawRect(l, t, ri, bo, fill);
                // Each cell draws only its top and left lines; the neighbouring cells supply the
                // rest of the grid.
                g.drawLine(l, t, ri, t, line);
                g.drawLine(l, t, l, bo, line);
                float cx = (l + ri) / 2f, cy = (t + bo) / 2f;
                if (DIR[i]) {
                    // A 270 px tall cell gives a = 30, so the arrow is 60 px across and 30 px
                    // deep.
                    float a = (bo - t) / 9f; // nửa cánh, theo chiều cao ô
                    Path p = new Path();
                    if (i == 1) { // ▲
                        p.moveTo(cx - a, cy + a / 2); p.lineTo(cx, cy - a / 2); p.lineTo(cx + a, cy + a / 2); }
                    else if (i == 5) { // ▼
                        p.moveTo(cx - a, cy - a / 2); p.lineTo(cx, cy + a / 2); p.lineTo(cx + a, cy - a / 2); }
                    else if (i == 4) { // ◀
                        p.moveTo(cx + a / 2, cy - a); p.lineTo(cx - a / 2, cy); p.lineTo(cx + a / 2, cy + a); }
                    else { // ▶
                        p.moveTo(cx - a / 2, cy - a); p.lineTo(cx + a / 2, cy); p.lineTo(cx - a / 2, cy + a); }
                    g.drawPath(p, arrow);
                } else {
                    Bitmap b = labels[i];
                    if (b != null) {
                        float dw = b.getWidth() * gw, dh = b.getHeight() * gw;
                        // Whole-pixel positions keep the unfiltered upscaled pixels on the grid.
                        float dx = Math.round(cx - dw / 2), dy = Math.round(cy - dh / 2);
                        g.drawBitmap(b, null, new RectF(dx, dy, dx + dw, dy + dh), pix);
                    }
                }
            }
        }

        int cellAt(float x, float y) {
            if (!padR.contains((int) x, (int) y)) return -1;
            // The clamp keeps the result in 0..7 even when float rounding lands on the far edge.
            int c = (int) ((x - padR.left) * 4 / Math.max(1, padR.width()));
            int r = (int) ((y - padR.top) * 2 / Math.max(1, padR.height()));
            c = Math.min(3, Math.max(0, c));
            r = Math.min(1, Math.max(0, r));
            return r * 4 + c;
        }

        // phím chỉ gửi nhấn ở ngón đầu và nhả ở ngón cuối
        void keyDown(int i) {
            // keyOwner counts pointers per key. The game sees one press at 0 to 1 and one release
            // at 1 to 0, however many fingers share the key.
            if (keyOwner[i]++ == 0)
                Native.post(1, CODES[i], 0);
        }

        void keyUp(int i) {
            // The guard stops a stray release from going negative or sending a second release.
            if (keyOwner[i] > 0 && --keyOwner[i] == 0)
                Native.post(2, CODES[i], 0);
        }

        void press(int c) {
            if (++cellCount[c] == 1) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                padDirty = true;
                invalidate(padR);
            }
            keyDown(c);
        }

        /**
         * cellCount and keyOwner move together, so the highlight and the key state clear on the
         * same finger.
         */
        void release(int c) {
            if (cellCount[c] <= 0) return;
            cellCount[c]--;
            keyUp(c);
            if (cellCount[c] == 0) {
                padDirty = true;
                invalidate(padR);   // vẽ lại ô khi không còn ngón
            }
        }

        int toGameX(float x) {   // toạ độ chạm → toạ độ game (ngoài rect → biên)
            // The touch is scaled into game pixels and clamped to 0..gameWidth-1. With canvasR
            // from 0 to 1080, x = 540 gives 160.
            int gx = (int) ((x - canvasR.left) * gameWidth / Math.max(1, canvasR.width()));
            return Math.max(0, Math.min(gameWidth - 1, gx));
        }

        int toGameY(float y) {
            int gy = (int) ((y - canvasR.top) * gameHeight / Math.max(1, canvasR.height()));
            return Math.max(0, Math.min(gameHeight - 1, gy));
        }

        // nhả mọi phím và con trỏ đang giữ, xoá sạch trạng thái chạm
        void releaseAll() {
            // Both counters are zeroed without waiting for the fingers to lift. A release goes
            // only for keys the game saw pressed, and a canvas release is sent with 0,0.
            padPtr.clear();
            for (int i = 0; i < 8; i++) {
                cellCount[i] = 0;
                if (keyOwner[i] > 0) {
                    keyOwner[i] = 0;
                    Native.post(2, CODES[i], 0);
                }
            }
            if (canvasPtr >= 0) {
                canvasPtr = -1;
                Native.post(5, 0, 0);
            }
            padDirty = true;
            invalidate();
        }

        // con trỏ trên bàn vẽ: 3 = nhấn, 4 = kéo, 5 = nhả
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int act = ev.getActionMasked();
            int idx = ev.getActionIndex();
            int p = ev.getPointerId(idx);
            float x = ev.getX(idx), y = ev.getY(idx);
            switch (act) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                int c = cellAt(x, y);
                if (c >= 0) {
                    // The cell is stored per pointer id, so UP releases the right key even after
                    // the finger leaves the pad.
                    padPtr.put(p, c);
                    press(c);
                } else if (canvasPtr < 0 && canvasR.contains((int) x, (int) y)) {
                    canvasPtr = p;
                    Native.post(3, toGameX(x), toGameY(y));
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // xét mọi ngón theo pointerId
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    int pj = ev.getPointerId(i);
                    float xj = ev.getX(i), yj = ev.getY(i);
                    if (pj == canvasPtr) {
                        Native.post(4, toGameX(xj), toGameY(yj));
                        continue;
                    }
                    int was = padPtr.get(pj, -1);
                    if (was < 0) continue; // ngón không ở bàn phím
                    int now = cellAt(xj, yj);
                    // vuốt từ phím hướng sang phím hướng khác: nhả ô cũ, nhấn ô mới
                    if (now >= 0 && now != was && DIR[was] && DIR[now]) {
                        release(was);
                        padPtr.put(pj, now);
                        press(now);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // The canvas release carries the lift point, clamped into the game area.
                if (p == canvasPtr) {
                    canvasPtr = -1;
                    Native.post(5, toGameX(x), toGameY(y));
                }
                int c = padPtr.get(p, -1);
                if (c >= 0) {
                    padPtr.delete(p);
                    release(c);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseAll();
                return true;
            }
            return true;
        }
    }
}
