# Stand-in for Instagram: the private API under /api/v1/, the web post pages under /p/ and the images under /media/,
# kept in memory and seeded from an accounts file. Pictures that nobody uploaded are solid placeholders, a colour each.
import argparse
import colorsys
import email.parser
import email.policy
import json
import re
import secrets
import struct
import threading
import time
import zlib
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
users = {}     # pk -> user dict from the accounts file
medias = {}    # pk -> {"pk", "owner", "media_type", "caption", "taken_at", "likers", "data"}
sessions = {}  # token -> viewer pk
base = ""
lock = threading.Lock()


def shortcode(pk):
    code = ""
    while pk > 0:
        code = ALPHABET[pk % 64] + code
        pk //= 64
    return code


def user_json(u):
    return {"pk": u["pk"], "username": u["username"], "full_name": u.get("full_name", ""),
            "profile_pic_url": "%s/media/u%d.png" % (base, u["pk"]), "is_private": u.get("is_private", False)}


def carousel_pks(pk):
    return [pk * 10 + i + 1 for i in range(2)]


def item_json(m, viewer):
    pk = m["pk"]
    item = {"pk": pk, "id": "%d_%d" % (pk, m["owner"]), "code": shortcode(pk), "media_type": m["media_type"],
            "taken_at": m["taken_at"], "caption": {"text": m["caption"]}, "like_count": len(m["likers"]),
            "has_liked": viewer in m["likers"]}
    version = [{"url": "%s/media/%d.%s" % (base, pk, "mp4" if m["media_type"] == 2 else "jpg"),
                "width": 1080, "height": 1080}]
    if m["media_type"] == 2:
        item["video_versions"] = version
    elif m["media_type"] == 8:
        item["carousel_media"] = [item_json(dict(m, pk=child, media_type=1, likers=set()), viewer)
                                  for child in carousel_pks(pk)]
    else:
        item["image_versions2"] = {"candidates": version}
    return item


def placeholder(pk, size=64):
    """A PNG of one solid colour; the hue steps by the golden ratio, so neighbouring pks differ."""
    rgb = bytes(int(c * 255) for c in colorsys.hsv_to_rgb(pk * 0.618033988749895 % 1, 0.6, 0.9))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\x00" + rgb * size) * size)) + chunk(b"IEND", b""))


def feed(pk):
    return sorted((m for m in medias.values() if m["owner"] == pk), key=lambda m: (m["taken_at"], m["pk"]),
                  reverse=True)


class Fail(Exception):
    def __init__(self, code, message):
        self.code, self.message = code, message


def find_user(pk):
    if int(pk) not in users:
        raise Fail(404, "User not found")
    return users[int(pk)]


def login(u):
    token = secrets.token_hex(16)
    sessions[token] = u["pk"]
    return {"status": "ok", "logged_in_user": user_json(u)}, "sessionid=%s; Path=/" % token


def api_login(h, viewer, form):
    u = next((u for u in users.values() if u["username"] == form.get("username")), None)
    if u is None:
        raise Fail(400, "The username you entered doesn't appear to belong to an account.")
    if u["password"] != form.get("password"):
        raise Fail(400, "The password you entered is incorrect.")
    return login(u)


def api_fb(h, viewer, form):
    u = next((u for u in users.values() if form.get("fb_access_token") and u.get("fb_token") == form.get(
        "fb_access_token")), None)
    if u is None:
        raise Fail(400, "Invalid Facebook token.")
    return login(u)


def api_following(h, viewer, form, pk):
    following = find_user(pk).get("following", [])
    offset = int(form.get("max_id") or 0)
    nxt = offset + 3
    return {"status": "ok", "users": [user_json(users[p]) for p in following[offset:nxt]],
            "next_max_id": str(nxt) if nxt < len(following) else None}


def api_follow(h, viewer, form, pk):
    find_user(pk)
    following = users[viewer].setdefault("following", [])
    if int(pk) not in following:
        following.append(int(pk))
    return {"status": "ok", "friendship_status": {"following": True}}


def api_like(h, viewer, form, pk):
    if int(pk) not in medias:
        raise Fail(400, "Sorry, this media has been deleted")
    owner = users[medias[int(pk)]["owner"]]
    if owner.get("is_private") and viewer != owner["pk"] and owner["pk"] not in users[viewer].get("following", []):
        raise Fail(400, "Not authorized to view user")  # a private account's media, for one who doesn't follow it
    medias[int(pk)]["likers"].add(viewer)
    return {"status": "ok"}


def api_feed(h, viewer, form, pk):
    items = [item_json(m, viewer) for m in feed(find_user(pk)["pk"])]
    return {"status": "ok", "items": items, "num_results": len(items), "more_available": False}


def api_usernameinfo(h, viewer, form, name):
    u = next((u for u in users.values() if u["username"] == name), None)
    if u is None:
        raise Fail(404, "User not found")
    return {"status": "ok", "user": user_json(u)}


def api_info(h, viewer, form, pk):
    return {"status": "ok", "user": user_json(find_user(pk))}


def api_upload(h, viewer, form):
    head = b"Content-Type: " + h.headers.get("Content-Type", "").encode() + b"\r\n\r\n"
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + h.body)
    parts = {p.get_param("name", header="content-disposition"): p.get_payload(decode=True)
             for p in msg.iter_parts()}
    if not parts.get("photo"):
        raise Fail(400, "Photo is missing.")
    pk = max(medias, default=1000000) + 1
    medias[pk] = {"pk": pk, "owner": viewer, "media_type": 1, "caption": (parts.get("caption") or b"").decode(),
                  "taken_at": int(time.time()), "likers": set(), "data": parts["photo"]}
    return {"status": "ok", "media": item_json(medias[pk], viewer)}


ROUTES = [
    ("POST", r"accounts/login/", api_login),
    ("POST", r"fb/facebook_signup/", api_fb),
    ("GET", r"friendships/(\d+)/following/", api_following),
    ("POST", r"friendships/create/(\d+)/", api_follow),
    ("POST", r"media/(\d+)/like/", api_like),
    ("GET", r"feed/user/(\d+)/", api_feed),
    ("GET", r"users/([^/]+)/usernameinfo/", api_usernameinfo),
    ("GET", r"users/(\d+)/info/", api_info),
    ("POST", r"upload/photo/", api_upload),
]


class Handler(BaseHTTPRequestHandler):

    def log_message(self, *args):
        pass

    def send(self, code, body, ctype="application/json", cookie=None):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if cookie:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlparse(self.path)
        self.body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        cookie = SimpleCookie(self.headers.get("Cookie", "")).get("sessionid")
        viewer = sessions.get(cookie.value) if cookie else None
        try:
            if method == "GET" and url.path.startswith("/p/"):
                return self.post_page(url.path[3:].strip("/"), viewer)
            if method == "GET" and url.path.startswith("/media/"):
                return self.media(url.path[7:])
            if url.path.startswith("/api/v1/"):
                for m, pattern, fn in ROUTES:
                    match = re.fullmatch(pattern, url.path[8:])
                    if m == method and match:
                        if viewer is None and fn not in (api_login, api_fb):
                            raise Fail(403, "login_required")
                        form = {k: v[0] for k, v in parse_qs(url.query).items()}
                        if method == "POST" and "urlencoded" in self.headers.get("Content-Type", ""):
                            form.update({k: v[0] for k, v in parse_qs(self.body.decode()).items()})
                        with lock:
                            result = fn(self, viewer, form, *match.groups())
                        if isinstance(result, tuple):
                            return self.send(200, result[0], cookie=result[1])
                        return self.send(200, result)
            raise Fail(404, "Page not found")
        except Fail as e:
            self.send(e.code, {"status": "fail", "message": e.message})

    def post_page(self, code, viewer):
        m = next((m for m in medias.values() if shortcode(m["pk"]) == code), None)
        if m is None:
            raise Fail(404, "Page not found")
        data = {"entry_data": {"PostPage": [{"graphql": {"shortcode_media": {
            "id": str(m["pk"]), "shortcode": code, "viewer_has_liked": viewer in m["likers"]}}}]}}
        html = ('<html><head><script type="text/javascript">window._sharedData = %s;</script></head>'
                '<body></body></html>' % json.dumps(data))
        self.send(200, html.encode(), "text/html")

    def media(self, name):
        user, post = re.fullmatch(r"u(\d+)\.png", name), re.fullmatch(r"(\d+)\.jpg", name)
        pk = int((user or post).group(1)) if user or post else 0
        m = medias.get(pk) if post else None
        if m is not None and m["data"] is not None:
            return self.send(200, m["data"], "image/jpeg")
        carousel = post and pk in carousel_pks(pk // 10) and medias.get(pk // 10, {}).get("media_type") == 8
        if (user and pk in users) or m is not None or carousel:
            return self.send(200, placeholder(pk), "image/png")
        raise Fail(404, "Not found")


def main():
    global base
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--accounts", required=True)
    args = parser.parse_args()
    with open(args.accounts) as f:
        for u in json.load(f)["users"]:
            users[u["pk"]] = u
            for m in u.get("media", []):
                medias[m["pk"]] = {"pk": m["pk"], "owner": u["pk"], "media_type": m.get("media_type", 1),
                                   "caption": m.get("caption", ""), "taken_at": m.get("taken_at", 0),
                                   "likers": set(), "data": None}
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    base = "http://127.0.0.1:%d" % server.server_address[1]
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
