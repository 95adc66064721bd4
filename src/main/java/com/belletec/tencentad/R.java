package com.belletec.tencentad;

public final class R {
    private R() {
    }
}
