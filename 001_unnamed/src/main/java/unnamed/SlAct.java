/*
 * Deferred action run through Callback.run. kind selects the SoLuong or Game call, target is cast
 * to the screen or tile type that call expects, and sub and extra are passed through; extra
 * defaults to 0 in the three-argument constructor. Kinds outside 1..6 do nothing, and any
 * exception is swallowed.
 */
package unnamed;

final class SlAct implements Callback {
   static final int KV_MUA = 1;
   static final int KV_GUI = 2;
   static final int KV_CHON = 3;
   static final int FR_GUI = 4;
   static final int HOI_OK = 5;
   static final int HOI_HUY = 6;
   final int kind;
   final int sub;
   final int extra;
   final Object target;

   SlAct(int kind, Object target, int sub) {
      this(kind, target, sub, 0);
   }

   SlAct(int kind, Object target, int sub, int extra) {
      this.kind = kind;
      this.target = target;
      this.sub = sub;
      this.extra = extra;
   }

   public void run() {
      try {
         if (this.kind == 1) {
            // The screen's busy flag is cleared before the buy handler runs.
            selnoVo.Game.currentScreen.busy = false;
            SoLuong.kvMua((ItemListScreen)this.target, this.sub);
         } else if (this.kind == 2) {
            SoLuong.kvGui((ItemListScreen)this.target, this.sub, this.extra);
         } else if (this.kind == 3) {
            SoLuong.kvChon((ItemListScreen)this.target);
         } else if (this.kind == 4) {
            SoLuong.frGui((TileInfo)this.target, this.sub, this.extra);
         } else if (this.kind == 5) {
            SoLuong.hoiOk();
         } else {
            if (this.kind != 6) {
               return;
            }

            selnoVo.Game.closeDialog();
         }
      } catch (Throwable e) {
      }

   }
}
