package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

final class PurchaseXuHandler implements Callback {

	PurchaseXuHandler(CharacterSelectScreen characterselectscreen)
	{}

	public final void run()
	{
		// Confirm prompt whose amount comes from player.posX. Confirming runs
		// PurchaseXuConfirmHandler.
		Game.showConfirm(TienFx.aXu(new StringBuffer(String.valueOf(DateUtil.cm())), TerrainMidlet.network.posX).append(DateUtil.xuUnit()).toString(), new PurchaseXuConfirmHandler(this), null);
	}
}
