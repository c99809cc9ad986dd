#!/bin/sh
# Starts the stand-ins anew: Debian's mosquitto broker when it isn't running, and server.py
# (the backend server and the ESP board) with its seed data, in the background.
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -d
pkill -f "python3 server.py" && sleep 0.5
python3 server.py >/tmp/stubs.log 2>&1 &
sleep 1
