package com.iot.hng.electricsocket;

public @interface NonNull {
}
