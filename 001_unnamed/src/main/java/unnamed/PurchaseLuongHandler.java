package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

final class PurchaseLuongHandler implements Callback {

	PurchaseLuongHandler(CharacterSelectScreen characterselectscreen)
	{}

	public final void run()
	{
		// Confirm prompt whose amount comes from player.posY. Confirming runs
		// PurchaseLuongConfirmHandler.
		Game.showConfirm(TienFx.aLuong(new StringBuffer(String.valueOf(DateUtil.cm())), TerrainMidlet.network.posY).append(DateUtil.luongUnit()).toString(), new PurchaseLuongConfirmHandler(this), null);
	}
}
