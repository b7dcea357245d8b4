#!/usr/bin/env python3
# Stand-in for the app's HTTP server, which is not part of this project: it answers every module
# and method that the app sends from the seed data in seed.json, keeps changes in memory, and serves
# the head photos in this folder on GET. Start: python3 stubs/server.py [port]  (default 8080)
import json, os, re, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
    DB = json.load(f)
LOCK = threading.Lock()


class Refused(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code = code


def photo(host, user):
    return "http://%s/%s" % (host, user["headphoto"])


def tutor(tid):
    if tid not in DB["teachers"]:
        raise Refused("1001", "没有这位老师")
    return DB["teachers"][tid]


def tutor_of_user(uid):
    for tid, t in DB["teachers"].items():
        if t["uid"] == uid:
            return tid, t
    raise Refused("1001", "没有这位老师")


def user(uid):
    if uid not in DB["users"]:
        raise Refused("1002", "没有这个用户")
    return DB["users"][uid]


def collected(p):
    return {"uid": p["uid"], "userid": p["userid"]} in DB["collects"]


def teacher_get(p, host):
    tid, t = tutor_of_user(p["uid"])
    evas = sorted((e for e in DB["evaluations"] if e["tid"] == tid), key=lambda e: e["createtime"])
    eva = {}
    if evas:
        fu = DB["users"].get(evas[-1]["fu"])
        eva = {"content": evas[-1]["content"], "createtime": evas[-1]["createtime"],
               "fu": {"nickname": fu["nickname"], "headphoto": photo(host, fu)} if fu else {}}
    row = {k: t[k] for k in ("leveall", "ouality", "manner", "speed", "intruduction", "honor", "ttype",
                             "organization", "schoole", "grade")}
    row.update(value="1" if collected(p) else "0", user={"nickname": user(t["uid"])["nickname"]},
               count=str(len(evas)), eva=eva)
    return [row]


def teacher_getall(p, host):
    t = tutor(p["tid"])
    site = t["site"] if t["ttype"] == "1" else DB["users"].get(p["uid"], {}).get("addressdetail", "")
    days = [dict({"tdate": d}, **{"ttime%d" % (k + 9): s for k, s in enumerate(states)})
            for d, states in sorted(t["tdate"].items())]
    return [{"ttype": t["ttype"], "site": site, "tc": t["tc"], "tdate": days}]


def teacher_change(p, host):
    _, t = tutor_of_user(p["uid"])
    for day, slots in re.findall(r"(\d{4}-\d{2}-\d{2})=\{([^}]*)\}", p["tday"]):
        states = dict(re.findall(r"ttime(\d+)=(\d)", slots))
        t["tdate"][day] = "".join(states.get(str(k + 9), "0") for k in range(12))
    return []


def collect_save(p, host):
    tutor_of_user(p["uid"])
    if collected(p):
        raise Refused("1029", "您已经收藏过这位老师")
    DB["collects"].append({"uid": p["uid"], "userid": p["userid"]})
    return []


def collect_del(p, host):
    if not collected(p):
        raise Refused("1030", "您还没有收藏这位老师")
    DB["collects"].remove({"uid": p["uid"], "userid": p["userid"]})
    return []


def ftbuser_update(p, host):
    user(p["uid"])["addressdetail"] = p["addressdetail"]
    return []


def order_getall(p, host):
    rows = []
    for o in DB["orders"]:
        if o["student"] == p["uid"] and o["state"] == p["state"]:
            t = tutor(o["tid"])
            u = user(t["uid"])
            rows.append({"ordernum": o["ordernum"], "headphoto": photo(host, u), "total": o["total"],
                         "nickname": u["nickname"], "cname": o["cname"], "time": o["time"],
                         "tid": o["tid"], "uid": t["uid"]})
    return rows


def order_evaluate(p, host):
    for o in DB["orders"]:
        if o["ordernum"] == p["ordernum"] and o["student"] == p["uid"] and o["state"] == "3":
            o.update(state="4", time=p["level"])
            DB["evaluations"].append({"tid": o["tid"], "content": ["好评", "中评", "差评"][int(p["level"])],
                                      "createtime": time.strftime("%Y-%m-%d %H:%M:%S"), "fu": p["uid"]})
            return []
    raise Refused("1040", "没有待评价的这个订单")


def order_pay(p, host):
    # Billing stand-in: no payment can be made here, so every order stays unpaid.
    raise Refused("1050", "支付服务暂不可用，订单未支付")


METHODS = {("teacher", "get"): teacher_get, ("teacher", "getAll"): teacher_getall,
           ("teacher", "change"): teacher_change, ("collect", "save"): collect_save,
           ("collect", "delCollect"): collect_del, ("ftbuser", "update"): ftbuser_update,
           ("order", "getAll"): order_getall, ("order", "evaluate"): order_evaluate,
           ("order", "pay"): order_pay}


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind):
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body or b"")))
        self.end_headers()
        self.wfile.write(body or b"")

    def do_GET(self):
        path = os.path.join(HERE, os.path.basename(self.path))
        body = open(path, "rb").read() if path.endswith(".png") and os.path.isfile(path) else None
        self.send(body, "image/png")

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        module = self.path.strip("/").split("!")[0]
        status, rows = {"code": "200", "msg": "成功"}, []
        try:
            data = json.loads(form["data"][0])
            method = METHODS.get((module, data["method"]))
            if method is None:
                raise Refused("404", "没有这个接口")
            with LOCK:
                rows = method(data.get("params", {}), self.headers.get("Host"))
        except Refused as e:
            status = {"code": e.code, "msg": str(e)}
        except (KeyError, ValueError, IndexError) as e:
            status = {"code": "400", "msg": "请求有误：%s" % e}
        body = json.dumps({"status": status, "resultArray": rows}, ensure_ascii=False)
        self.send(body.encode("utf-8"), "application/json; charset=utf-8")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("stub server on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
