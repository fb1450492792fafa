package unnamed;

import selnoVo.Game;

final class PurchaseXuHandler implements Callback {

	PurchaseXuHandler(CharacterSelectScreen characterselectscreen)
	{}

	public final void run()
	{
		// Confirm prompt with the selected character's price. Confirming runs
		// PurchaseXuConfirmHandler.
		Game.showConfirm(TienFx.aXu(new StringBuffer(String.valueOf(DateUtil.cm())), CharacterSelectScreen.prices[CharacterSelectScreen.selected]).append(DateUtil.xuUnit()).toString(), new PurchaseXuConfirmHandler(this), null);
	}
}
