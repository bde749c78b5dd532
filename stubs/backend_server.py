# Stand-in for the app's own backend (the *.php calls under InstagramHelper.baseUrl):
# credits, follow orders and promoted posts kept in memory.
import argparse
import json
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

OK = 'status=OK'
ERROR = 'status=ERROR'

start_credits = 0
credits = {}   # userPk -> credits
orders = {}    # (owner userPk, toFollowPk) -> order
followed = set()  # (userPk, followedId)
posts = {}     # postId -> post
seen = set()   # (userPk, postId) liked, marked or reported
lock = threading.Lock()


def balance(pk):
    return credits.setdefault(pk, start_credits)


def spend(pk, amount):
    if balance(pk) < amount:
        return False
    credits[pk] -= amount
    return True


def order_json(target, o):
    return {'toFollowId': int(target), 'username': o['username'],
            'profilePicUrl': o['profilePicUrl'], 'followsToAssign': o['followsToAssign']}


def open_order(user, target):
    for (owner, t), o in orders.items():
        if t == target and owner != user and o['enabled'] and o['followsToAssign'] > 0:
            return o
    return None


def check_setup(f):
    return OK


def get_user_data(f):
    return {'userPk': int(f['userPk']), 'credits': balance(f['userPk'])}


def order_follow(f):
    if not spend(f['userPk'], int(f['creditsToDiscount'])):
        return ERROR
    o = orders.setdefault((f['userPk'], f['toFollowPk']), {'followsToAssign': 0, 'enabled': 1})
    o['username'] = f['username']
    o['profilePicUrl'] = f['profilePicUrl']
    o['followsToAssign'] += int(f['followsToAssign'])
    return OK


def get_own_follow_orders(f):
    return [dict(order_json(t, o), enabled=o['enabled'])
            for (owner, t), o in orders.items() if owner == f['userPk']]


def action_enable_disable_order(f):
    o = orders.get((f['userPk'], f['toFollowId']))
    if o is None:
        return ERROR
    o['enabled'] = int(f['action'])
    return OK


def action_delete_order(f):
    return OK if orders.pop((f['userPk'], f['toFollowId']), None) else ERROR


def get_orders_to_follow(f):
    user = f['userPk']
    result = {}
    for owner, t in orders:
        o = open_order(user, t)
        if o and t != user and t not in result and (user, t) not in followed:
            result[t] = order_json(t, o)
    return list(result.values())


def action_follow(f):
    user = f['userPk']
    o = open_order(user, f['followedId'])
    if o is None:
        return ERROR
    credits[user] = balance(user) + int(f['followCost'])
    o['followsToAssign'] -= 1
    followed.add((user, f['followedId']))
    return OK


def add_followed(f):
    followed.add((f['userPk'], f['followedId']))
    return OK


def publish_post(f):
    if not spend(f['userPk'], int(f['useCredits'])):
        return ERROR
    p = posts.setdefault(f['postId'], {'owner': f['userPk'], 'previewUrl': f['previewUrl'], 'enabled': 1,
                                       'likesToAssign': 0, 'dateAdded': int(f['dateAdded'])})
    p['likesToAssign'] += int(f['likesToAssign'])
    return OK


def get_own_posts(f):
    return [{'postId': pid, 'previewUrl': p['previewUrl'], 'enabled': p['enabled'],
             'likesToAssign': p['likesToAssign'], 'dateAdded': p['dateAdded']}
            for pid, p in posts.items() if p['owner'] == f['userPk']]


def own_post(f):
    p = posts.get(f['postId'])
    return p if p and p['owner'] == f['userPk'] else None


def action_enable_disable_post(f):
    p = own_post(f)
    if p is None:
        return ERROR
    p['enabled'] = int(f['action'])
    return OK


def action_delete_post(f):
    if own_post(f) is None:
        return ERROR
    del posts[f['postId']]
    return OK


def get_posts_to_like(f):
    user = f['userPk']
    return [{'postId': pid, 'likesToAssign': p['likesToAssign'], 'dateAdded': p['dateAdded'],
             'previewUrl': p['previewUrl']}
            for pid, p in posts.items()
            if p['owner'] != user and p['enabled'] and p['likesToAssign'] > 0 and (user, pid) not in seen]


def action_like(f):
    user = f['userPk']
    p = posts.get(f['postId'])
    if p is None or p['owner'] == user or p['likesToAssign'] <= 0:
        return {'status': 'fail'}
    credits[user] = balance(user) + 1
    p['likesToAssign'] -= 1
    seen.add((user, f['postId']))
    return {'status': 'ok'}


def add_liked(f):
    seen.add((f['userPk'], f['postId']))
    return OK


def report_post(f):
    seen.add((f['userPk'], f['postId']))
    return OK


CALLS = {fn.__name__ + '.php': fn for fn in (
    check_setup, get_user_data, order_follow, get_own_follow_orders, action_enable_disable_order,
    action_delete_order, get_orders_to_follow, action_follow, add_followed, publish_post, get_own_posts,
    action_enable_disable_post, action_delete_post, get_posts_to_like, action_like, add_liked, report_post)}


class Handler(BaseHTTPRequestHandler):

    def do_POST(self):
        call = CALLS.get(urlparse(self.path).path.rsplit('/', 1)[-1])
        length = int(self.headers.get('Content-Length') or 0)
        fields = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode(), keep_blank_values=True).items()}
        if call is None:
            self.send_error(404)
            return
        with lock:
            answer = call(fields)
        if isinstance(answer, str):
            body, kind = answer.encode(), 'text/plain'
        else:
            body, kind = json.dumps(answer).encode(), 'application/json'
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    global start_credits
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=0)
    parser.add_argument('--credits', type=int, default=0)
    args = parser.parse_args()
    start_credits = args.credits
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('listening on', server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
