#!/usr/bin/env python3
"""Stand-in for the app's backend server and for an ESP board, both on this machine only.

Backend: HTTP on localhost:8080; each service takes a JSON POST with the user's name and password and
answers an empty body when it refuses. Users and things come from seed.json beside this file and change in
memory only. It follows the broker (mosquitto_sub) and applies the control ("thing,pinIdx,status") and
schedule ({"id": thing, "schedules": [...]}) messages to its things, as the boards would report them.
Board: takes SmartConfig's "ssid\\npassword" datagram on UDP localhost:7001 (BOARD_PORT), records it in
/tmp/esp-board.txt and answers with its ESP code."""
import json, os, socket, subprocess, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")))
USERS, THINGS, lock = DATA["users"], DATA["things"], threading.Lock()


def listed(user):
    home = {k: v for k, v in USERS[user].items() if k != "password"}
    return [{**home, **t, "schedule": json.dumps(t["schedule"]) if t["schedule"] else ""} for t in THINGS if t["user"] == user]


def add_thing(req):
    thing = {"user": req["username"], "thing": str(max([int(t["thing"]) for t in THINGS] + [0]) + 1), "pinIdx": req.get("pinIdx") or "0",
             "status": 2, "thing_name": req["thing_name"], "schedule": [], "esp_code": req["esp_code"]}
    THINGS.append(thing)
    return thing["thing"]


def change_pass(req):
    USERS[req["username"]]["password"] = req["new_password"]
    return "OK"


SERVICES = {"getListThings": lambda req: json.dumps(listed(req["username"])), "addThing": add_thing, "changePass": change_pass}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        req = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        user, service = USERS.get(req.get("username")), SERVICES.get(self.path.strip("/"))
        with lock:
            body = service(req) if service and user and user["password"] == req.get("password") else ""
        self.send_response(200 if service else 404)
        self.send_header("Content-Length", str(len(body.encode())))
        self.end_headers()
        self.wfile.write(body.encode())


def follow_broker():
    sub = subprocess.Popen(["mosquitto_sub", "-v", "-t", "iot/things/control/#", "-t", "iot/things/schedule/#"],
                           stdout=subprocess.PIPE, text=True)
    for line in sub.stdout:
        topic, _, payload = line.strip().partition(" ")
        esp_code = topic.rsplit("/", 1)[-1]
        try:
            if topic.startswith("iot/things/control/"):
                thing, pin, status = payload.split(",")
                change = {"status": int(status)}
            else:
                message = json.loads(payload)
                thing, change = message["id"], {"schedule": message["schedules"]}
        except ValueError:
            print("ignored:", line.strip(), flush=True)
            continue
        with lock:
            for t in THINGS:
                if t["thing"] == thing and t["esp_code"] == esp_code:
                    t.update(change)


def board():
    udp = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    udp.bind(("localhost", int(os.environ.get("BOARD_PORT", 7001))))
    while True:
        data, peer = udp.recvfrom(1024)
        with open("/tmp/esp-board.txt", "w") as f:
            f.write(data.decode())
        udp.sendto(DATA["board"].encode(), peer)


threading.Thread(target=follow_broker, daemon=True).start()
threading.Thread(target=board, daemon=True).start()
ThreadingHTTPServer(("localhost", 8080), Handler).serve_forever()
