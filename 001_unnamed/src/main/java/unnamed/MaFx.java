/*
 * Reads a unit packet and puts a new Minion with full hp into the given slot of
 * Battlefield.fighters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MaFx {
    private MaFx() {}

    /** Tạo đơn vị mới ở ô idx (từ 8 trở lên) của bảng. */
    static void msg(DataInputStream ds) throws IOException {
        int idx = ds.readUnsignedByte();
        String ten = ds.readUTF();
        int max = ds.readInt();
        int clv = ds.readByte();
        int x = ds.readShort(), y = ds.readShort();
        // All fields are read first, so the stream is consumed even when the packet is ignored.
        if (Fonts.mode == 7 || Battlefield.fighters == null || idx < 8 || idx >= Battlefield.fighters.length) return;
        Minion m = new Minion(-1, (byte) 1, (short) x, (short) y, true, 2, (byte) clv, max);
        m.name = ten; m.hp = max; m.maxHp = max; m.dead = false;
        Battlefield.fighters[idx] = m;
    }
}
