#!/usr/bin/env python3
# A small stand-in for the app's own API server, which can't be had here. It serves the users and
# items of stubs/data.json (paging, search, filters and distance computed from each request) and
# keeps comments, pictures, social status objects and avatars in memory. Python 3 standard library
# only; listens on 127.0.0.1.
#   python3 stubs/server.py [--port 8740] [--data stubs/data.json]
import argparse, base64, binascii, html, json, math, os, re, struct, threading, time, uuid, zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 10
OVERVIEW = ("type", "name", "image", "start", "end", "rating", "rating_count", "label_ratings", "deals",
            "location_name", "latitude", "longitude", "can_display_as_menu", "available_offline",
            "category", "catchphrase", "length", "transportations", "url")
HIDDEN = ("items", "sort")  # data-only fields, never sent as such

USERS, ITEMS = [], {}
COMMENTS, PICTURES = {}, []  # path -> [comment]; [(path, name, author, bytes)]
STATUSES, ACTIVITY, AVATARS = [], {}, {}  # [social status object], newest last; user id -> time; name -> bytes
LOCK = threading.RLock()


class Error(Exception):
    """Error(status, message): answered as {"error": message} with that HTTP status."""


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    USERS.extend(data["users"])
    ITEMS.update(data["items"])
    now = time.time()
    for who in USERS:  # each user starts with a social status object at its place of the data file
        ACTIVITY[who["id"]] = parse_time(who["last_activity"]) if "last_activity" in who else now
        STATUSES.append({"uuid": str(uuid.uuid4()), "user_id": who["id"], "is_deleted": False,
                         "status": who.get("status"), "visibility": who.get("visibility", True),
                         "updated": status_time(now),
                         "coordinates": {"latitude": who["latitude"], "longitude": who["longitude"]}})
    missing = [child for item in ITEMS.values() for child in item.get("items", []) if child not in ITEMS]
    if missing:
        raise SystemExit("%s lists unknown items: %s" % (path, ", ".join(missing)))


def metres(here, lat, lng):
    """The distance (haversine) from here = (lat, lng)."""
    p1, p2 = math.radians(here[0]), math.radians(lat)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng - here[1]) / 2) ** 2
    return round(2 * 6371000 * math.asin(math.sqrt(a)))


def add_distance(answer, here):
    """Adds "distance" (metres) from here = (lat, lng) when the answer has coordinates."""
    if here and "latitude" in answer and "longitude" in answer:
        answer["distance"] = metres(here, answer["latitude"], answer["longitude"])
    return answer


# Dates: the account's (Account.DATE_FORMAT: UTC, to the second) and the social status's, as the
# app writes it (SocialStatus: local time, the microseconds on six digits, then the offset).
DATE = re.compile(r"(\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d)(?:\.(\d{1,6}))?(Z|[+-]\d\d:?\d\d)?$")


def parse_time(text):
    """The time (s since the epoch) of a date in either form; Error 400 when it is none."""
    found = DATE.match(text) if isinstance(text, str) else None
    if not found:
        raise Error(400, "bad date %r" % (text,))
    zone = found.group(3) or "Z"
    offset = 0 if zone == "Z" else (1 if zone[0] == "+" else -1) * (int(zone[1:3]) * 60 + int(zone[-2:]))
    when = datetime.strptime(found.group(1), "%Y-%m-%dT%H:%M:%S").replace(tzinfo=timezone(timedelta(minutes=offset)))
    return when.timestamp() + float("0." + (found.group(2) or "0"))


def account_time(seconds):
    return datetime.fromtimestamp(seconds, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S")


def status_time(seconds):
    return datetime.fromtimestamp(seconds, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%f+0000")


def overview(path, here):
    item = ITEMS[path]
    answer = {key: item[key] for key in OVERVIEW if key in item}
    answer["id"] = path
    if isinstance(answer.get("deals"), list):
        answer["deals"] = bool(answer["deals"])  # an array in a detailed item, a flag in an overview
    return add_distance(answer, here)


def item_path(value):
    """The path of a full id "<source>:<path>" (a bare path is accepted too); 404 if unknown."""
    if not isinstance(value, str) or not value:
        raise Error(400, "missing id")
    path = value if value.startswith("/") else value.partition(":")[2]
    if path not in ITEMS:
        raise Error(404, "unknown item " + value)
    return path


def png(name, size=64):
    rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[1:]

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * size) * size)) + chunk(b"IEND", b""))


def items(req, path, query):
    path = item_path(query.get("id", ""))
    item = ITEMS[path]
    try:
        start = int(query.get("start", 0))
        filters = json.loads(query.get("filters") or "{}")
        here = (float(query["lat"]), float(query["lng"])) if "lat" in query and "lng" in query else None
    except ValueError as e:
        raise Error(400, "bad parameter: %s" % e)
    if start < 0 or not isinstance(filters, dict):
        raise Error(400, "bad start or filters")
    answer = {key: value for key, value in item.items() if key not in HIDDEN}
    answer["id"] = path
    with LOCK:
        answer["comments"] = item.get("comments", []) + COMMENTS.get(path, [])
        answer["pictures"] = item.get("pictures", []) + [
            {"name": name, "author": author, "url": "{server}/pictures/%d.jpg" % (n + 1)}
            for n, (where, name, author, _) in enumerate(PICTURES) if where == path]
    add_distance(answer, here)
    if "items" in item:
        found = [overview(child, here) for child in item["items"]]
        text = query.get("query", "").strip().lower()
        if text:
            found = [o for o in found if text in o.get("name", "").lower()]
        for key, value in filters.items():
            if value is not None:
                found = [o for o in found if o.get(key) == value]
        if here and item.get("sort") == "distance":
            found.sort(key=lambda o: o.get("distance", math.inf))
        answer.update(count=len(found), start=start, has_more=start + PAGE < len(found),
                      items=found[start:start + PAGE])
        answer["facets"] = [dict(facet, value=filters.get(facet["id"], facet.get("value")))
                            for facet in item.get("facets", [])]
    return answer


def image(req, path, query):  # /images/<name>.png, a solid colour from the name
    if not path.endswith(".png") or len(path) < len("/images/x.png"):
        raise Error(404, "no image " + path)
    return "image/png", png(path[len("/images/"):-4])


def page(req, path, query):  # /pages/<name>.html, a plain page that names itself
    name = path[len("/pages/"):-len(".html")]
    if not path.endswith(".html") or not name:
        raise Error(404, "no page " + path)
    return "text/html; charset=utf-8", ("<html><body><h1>%s</h1></body></html>" % html.escape(name)).encode("utf-8")


def user(req, path, query):
    who = req.user(required=True)
    return {key: who[key] for key in ("id", "firstname", "lastname", "avatar", "email")}


def user_update(req, path, query):  # PUT /myaccount/user: the names or the avatar ("" removes it)
    body, who = req.json_body(), req.user(required=True)
    with LOCK:
        for key in ("firstname", "lastname", "avatar"):
            if isinstance(body.get(key), str):
                who[key] = body[key]
    return user(req, path, query)


def avatar_upload(req, path, query):
    """POST /myaccount/user/upload/avatar: a multipart body (boundary from the Content-Type) whose
    part named avatarUpload is a JPEG or PNG image, then served at the user's new avatar URL."""
    who = req.user(required=True)
    kind = req.headers.get("Content-Type") or ""
    boundary = next((p.strip()[len("boundary="):].strip('"') for p in kind.split(";")[1:]
                     if p.strip().startswith("boundary=")), "")
    if not kind.startswith("multipart/form-data") or not boundary:
        raise Error(400, "not multipart/form-data with a boundary")
    data = None
    for part in req.body().split(b"--" + boundary.encode())[1:]:
        ends = [(part.find(sep), sep) for sep in (b"\r\n\r\n", b"\n\n") if sep in part]
        if not ends:
            continue
        end, sep = min(ends)
        if re.search(rb'name="avatarUpload"', part[:end]):
            data = part[end + len(sep):]
            data = data[:-2] if data.endswith(b"\r\n") else data[:-1] if data.endswith(b"\n") else data
    if not data or not (data.startswith(b"\xff\xd8") or data.startswith(b"\x89PNG")):
        raise Error(400, "no avatarUpload part holding a JPEG or PNG image")
    with LOCK:
        name = "%s-%d.jpg" % (who["id"], len(AVATARS) + 1)
        AVATARS[name] = data
        who["avatar"] = "{server}/avatars/" + name
    return {"ok": True, "avatar": who["avatar"]}


def avatar_file(req, path, query):
    with LOCK:
        data = AVATARS.get(path[len("/avatars/"):])
    if data is None:
        raise Error(404, "no avatar " + path)
    return "image/png" if data.startswith(b"\x89PNG") else "image/jpeg", data


def status_answer(status):
    """A social status object as the app reads it back (SocialStatus.Data's sync); no key for a null."""
    return {key: value for key, value in status.items() if value is not None}


def statuses(req, path, query):  # GET: the user's social status objects, newest first
    who = req.user(required=True)
    with LOCK:
        return {"array": [status_answer(s) for s in reversed(STATUSES) if s["user_id"] == who["id"]]}


def status_fields(body, status):
    """Takes status, visibility, updated and coordinates from a POST or PUT body into status."""
    if "status" in body and not isinstance(body["status"], (str, type(None))) or not isinstance(
            body.get("visibility", False), bool):
        raise Error(400, "bad status or visibility")
    where = body.get("coordinates") or status.get("coordinates") or {}
    try:
        where = {"latitude": float(where["latitude"]), "longitude": float(where["longitude"])}
    except (KeyError, TypeError, ValueError):
        raise Error(400, "bad coordinates")
    parse_time(body.get("updated"))
    status.update(status=body.get("status"), visibility=body.get("visibility", False), updated=body["updated"],
                  coordinates=where)
    return status


def status_create(req, path, query):  # POST: a new object; the user's older ones are deleted
    body, who = req.json_body(), req.user(required=True)
    if not isinstance(body.get("uuid"), str) or not body["uuid"]:
        raise Error(400, "missing uuid")
    status = status_fields(body, {"uuid": body["uuid"], "user_id": who["id"], "is_deleted": False})
    with LOCK:
        if any(s["uuid"] == body["uuid"] for s in STATUSES):
            raise Error(409, "uuid already used")
        for old in STATUSES:
            if old["user_id"] == who["id"]:
                old["is_deleted"] = True
        STATUSES.append(status)
        return status_answer(status)


def status_update(req, path, query):  # PUT /objects/<uuid>: the user's own live object
    body, who = req.json_body(), req.user(required=True)
    with LOCK:
        status = next((s for s in STATUSES if s["uuid"] == path.rpartition("/")[2] and not s["is_deleted"]), None)
        if status is None:
            raise Error(404, "no social status " + path)
        if status["user_id"] != who["id"]:
            raise Error(403, "not your social status")
        return status_answer(status_fields(body, status))


def near(req, path, query):
    """POST .../objects/near: the live objects of the users visible to others (and the user's own),
    nearest first, with distance from the request's coordinates (within maxDistance unless 0) and
    the user's names, avatar and last activity."""
    body, who = req.json_body(), req.user(required=True)
    try:
        here = (float(body.get("latitude", (body.get("coordinates") or {}).get("latitude"))),
                float(body.get("longitude", (body.get("coordinates") or {}).get("longitude"))))
        most = float(body.get("maxDistance") or 0)
    except (TypeError, ValueError):
        raise Error(400, "missing latitude and longitude")
    found = []
    with LOCK:
        people = {u["id"]: u for u in USERS}
        for s in STATUSES:
            if s["is_deleted"] or not (s["visibility"] or s["user_id"] == who["id"]):
                continue
            answer = dict(status_answer(s), updated=account_time(parse_time(s["updated"])),
                          distance=metres(here, s["coordinates"]["latitude"], s["coordinates"]["longitude"]))
            person = people[s["user_id"]]
            answer["parameters_user"] = {"firstname": person["firstname"], "lastname": person["lastname"],
                                         "avatar": person["avatar"],
                                         "last_activity": account_time(ACTIVITY[s["user_id"]])}
            if not most or answer["distance"] <= most:
                found.append(answer)
    return {"array": sorted(found, key=lambda answer: answer["distance"])}


def comment(req, path, query):
    body = req.json_body()
    path, text = item_path(body.get("id")), body.get("text")
    if not isinstance(text, str) or not text.strip():
        raise Error(400, "missing text")
    with LOCK:
        COMMENTS.setdefault(path, []).append({"author": req.author(body), "text": text})
    return {"ok": True}


def picture(req, path, query):
    body = req.json_body()
    path = item_path(body.get("id"))
    try:
        data = base64.b64decode("".join(body.get("picture").split()), validate=True)  # line breaks allowed
    except (AttributeError, binascii.Error):
        data = b""
    if not data:
        raise Error(400, "picture missing or not base64")
    with LOCK:
        PICTURES.append((path, body.get("name") or "", req.author(body), data))
        number = len(PICTURES)
    return {"ok": True, "url": "{server}/pictures/%d.jpg" % number}


def picture_file(req, path, query):
    name = path[len("/pictures/"):-4]
    number = int(name) if path.endswith(".jpg") and name.isdigit() else 0
    with LOCK:
        if not 0 < number <= len(PICTURES):
            raise Error(404, "no picture " + path)
        return "image/jpeg", PICTURES[number - 1][3]


STATUS = "/myaccount/objecttypes/socialStatus/objects"
# (method, path) -> handler(request, path, query): a path ending in "/" matches every path under it.
ROUTES = {("GET", "/ping"): lambda req, path, query: {"ok": True}, ("GET", "/items"): items,
          ("GET", "/images/"): image, ("GET", "/myaccount/user"): user, ("POST", "/comments"): comment,
          ("POST", "/pictures"): picture, ("GET", "/pictures/"): picture_file, ("GET", "/pages/"): page,
          ("PUT", "/myaccount/user"): user_update, ("POST", "/myaccount/user/upload/avatar"): avatar_upload,
          ("GET", "/avatars/"): avatar_file, ("GET", STATUS): statuses, ("POST", STATUS): status_create,
          ("PUT", STATUS + "/"): status_update, ("POST", STATUS + "/near"): near}



def audio(req, path, query):  # /audio/<name>.wav, one second of a tone (pitch from the name)
    if not path.endswith(".wav") or len(path) < len("/audio/x.wav"):
        raise Error(404, "no audio " + path)
    rate, pitch = 8000, 220 + zlib.crc32(path.encode()) % 440
    data = bytes(128 + int(60 * math.sin(2 * math.pi * pitch * i / rate)) for i in range(rate))
    return "audio/wav", (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVEfmt "
                         + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8) + b"data" + struct.pack("<I", len(data)) + data)


ROUTES[("GET", "/audio/")] = audio

class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def user(self, required=False):
        """The user whose token is in the Authorization header ("Bearer " optional); 401 if required."""
        token = (self.headers.get("Authorization") or "").strip()
        token = token[7:].strip() if token[:7].lower() == "bearer " else token
        found = next((u for u in USERS if token and u["token"] == token), None)
        if found is None and required:
            raise Error(401, "login")
        if found is not None:
            with LOCK:
                ACTIVITY[found["id"]] = time.time()  # the user's last activity is its last request
        return found

    def author(self, body):
        return body.get("author") or (self.user() or {}).get("firstname") or "Anonymous"

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def json_body(self):
        try:
            body = json.loads(self.body() or b"{}")
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise Error(400, "body is not a JSON object")
        return body

    def dispatch(self, method):
        url = urlsplit(self.path)
        query = {key: values[-1] for key, values in parse_qs(url.query).items()}
        handler = ROUTES.get((method, url.path)) or next(
            (h for (m, p), h in ROUTES.items() if m == method and p.endswith("/") and url.path.startswith(p)), None)
        try:
            if handler is None:
                raise Error(404, "no such path: %s %s" % (method, url.path))
            status, result = 200, handler(self, url.path, query)
        except Error as e:
            status, result = e.args[0], {"error": e.args[1]}
        if isinstance(result, tuple):
            kind, data = result
        else:
            kind = "application/json; charset=utf-8"
            data = json.dumps(result).replace("{server}", self.server.base).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


for _method in ("GET", "POST", "PUT", "DELETE"):
    setattr(Handler, "do_" + _method, lambda self, method=_method: self.dispatch(method))


def main():
    parser = argparse.ArgumentParser(description="Stub API server for the app (127.0.0.1 only).")
    parser.add_argument("--port", type=int, default=8740, help="port (0 picks a free one)")
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    load(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.base = "http://127.0.0.1:%d" % server.server_address[1]
    print("listening on " + server.base, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        server.server_close()


if __name__ == "__main__":
    main()
