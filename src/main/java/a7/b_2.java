package a7;

import java.util.Random;

import z6.i_2;

public final class b_2 extends a_2 {
    private final b_2$a n = new b_2$a();

    @Override
    public Random c() {
        // n is final, so every call reads the same holder. Its content is cast to Random.
        Object obj = this.n.get();
        i_2.d(obj, "implStorage.get()");
        return (Random) obj;
    }
}
