package unnamed;

// session data: id and key
final class HmPhien {

    long cid;
    byte[] khoa;
}
