#!/usr/bin/env python3
# A small stand-in for the app's own API server, which can't be had here. It serves the users and
# items of stubs/data.json (paging, search, filters and distance computed from each request) and
# keeps comments and pictures in memory. Python 3 standard library only; listens on 127.0.0.1.
#   python3 stubs/server.py [--port 8740] [--data stubs/data.json]
import argparse, base64, binascii, html, json, math, os, struct, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PAGE = 10
OVERVIEW = ("type", "name", "image", "start", "end", "rating", "rating_count", "label_ratings", "deals",
            "location_name", "latitude", "longitude", "can_display_as_menu", "available_offline",
            "category", "catchphrase", "length", "transportations", "url")
HIDDEN = ("items", "sort")  # data-only fields, never sent as such

USERS, ITEMS = [], {}
COMMENTS, PICTURES = {}, []  # path -> [comment]; [(path, name, author, bytes)]
LOCK = threading.Lock()


class Error(Exception):
    """Error(status, message): answered as {"error": message} with that HTTP status."""


def load(path):
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    USERS.extend(data["users"])
    ITEMS.update(data["items"])
    missing = [child for item in ITEMS.values() for child in item.get("items", []) if child not in ITEMS]
    if missing:
        raise SystemExit("%s lists unknown items: %s" % (path, ", ".join(missing)))


def add_distance(answer, here):
    """Adds "distance" (metres, haversine) from here = (lat, lng) when the answer has coordinates."""
    if here and "latitude" in answer and "longitude" in answer:
        p1, p2 = math.radians(here[0]), math.radians(answer["latitude"])
        a = (math.sin((p2 - p1) / 2) ** 2
             + math.cos(p1) * math.cos(p2) * math.sin(math.radians(answer["longitude"] - here[1]) / 2) ** 2)
        answer["distance"] = round(2 * 6371000 * math.asin(math.sqrt(a)))
    return answer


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


# (method, path) -> handler(request, path, query): a path ending in "/" matches every path under it.
ROUTES = {("GET", "/ping"): lambda req, path, query: {"ok": True}, ("GET", "/items"): items,
          ("GET", "/images/"): image, ("GET", "/myaccount/user"): user, ("POST", "/comments"): comment,
          ("POST", "/pictures"): picture, ("GET", "/pictures/"): picture_file, ("GET", "/pages/"): page}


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
        return found

    def author(self, body):
        return body.get("author") or (self.user() or {}).get("firstname") or "Anonymous"

    def json_body(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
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
