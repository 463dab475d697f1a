"""A small working stand-in for the app's REST backend, for tests and local runs; state in memory.

Usage: python3 stubs/hesab_backend.py PORT [STATE_FILE] (binds 127.0.0.1:PORT). With STATE_FILE, state is loaded
from it at start if it exists and written to it after every successful mutating request.
"""
import json
import os
import re
import sys
import threading
import time
import uuid
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

LOCK = threading.Lock()
STATE = {"users": {}, "tokens": {}, "shops": {}}
STATE_FILE = None


class ApiError(Exception):
    """args: (HTTP status, message)."""


BAD_INPUT = (ApiError, ValueError, TypeError, KeyError, AttributeError)


def new_id():
    return str(uuid.uuid4())


def text(body, key):
    return str(body.get(key) or "").strip()


def number(body, key):
    return float(body.get(key) or 0)


def find(items, item_id, message):
    for item in items:
        if item["id"] == item_id:
            return item
    raise ApiError(404, message)


def new_shop(name, phone="", cash_balance=0.0):
    shop = {"shop": {"id": new_id(), "name": name or "فروشگاه من", "tagline": "", "phone": phone, "address": "",
                     "currency": "IRT", "receipt_footer": "از خرید شما سپاسگزاریم — ردیف حساب"},
            "warehouses": [{"id": new_id(), "name": "انبار اصلی", "code": "MAIN", "address": "", "is_default": 1}],
            "cashboxes": [{"id": new_id(), "name": "صندوق اصلی", "kind": "cash", "bank_name": "",
                           "balance": float(cash_balance), "is_default": 1}],
            "categories": [], "products": [], "parties": [], "invoices": [], "checks": [], "payments": [],
            "next_number": 1001, "applied_ops": []}
    STATE["shops"][shop["shop"]["id"]] = shop
    return shop


def new_user(shop, display_name, phone=None, radif_user_id=None, password=None):
    user = {"id": new_id(), "phone": phone, "email": None, "display_name": display_name, "radif_user_id": radif_user_id,
            "theme_mode": "light", "accent_preset": "zomorrod", "shop_id": shop["shop"]["id"], "password": password}
    STATE["users"][user["id"]] = user
    return user


def auth_response(user):
    token = uuid.uuid4().hex
    STATE["tokens"][token] = user["id"]
    return {"token": token, "user": {k: v for k, v in user.items() if k not in ("shop_id", "password")},
            "currentShop": STATE["shops"][user["shop_id"]]["shop"]}


def register(body):
    phone, password = text(body, "phone"), text(body, "password")
    if not phone or not password:
        raise ApiError(400, "شماره موبایل و رمز عبور الزامی است")
    if any(u["phone"] == phone for u in STATE["users"].values()):
        raise ApiError(409, "این شماره موبایل قبلاً ثبت شده است")
    return auth_response(new_user(new_shop(text(body, "shopName"), phone), text(body, "displayName") or phone,
                                  phone=phone, password=body["password"]))


def login(body):
    for user in STATE["users"].values():
        if user["phone"] == text(body, "identifier") and user["password"] == body.get("password"):
            return auth_response(user)
    raise ApiError(401, "نام کاربری یا رمز عبور اشتباه است")


def radif_login(body):
    identifier = text(body, "identifier")
    if not identifier or not text(body, "password"):
        raise ApiError(401, "شناسه و رمز عبور ردیف الزامی است")
    user = next((u for u in STATE["users"].values() if u["radif_user_id"] == identifier), None)
    return auth_response(user or new_user(new_shop("فروشگاه " + identifier), identifier, radif_user_id=identifier))


def demo(body):
    shop = new_shop("فروشگاه نمونه", cash_balance=5000000)
    for name, sku, unit, buy, sell, stock, min_stock in [
            ("چای سیاه ۵۰۰ گرمی", "TEA-500", "بسته", 180000, 235000, 40, 10),
            ("برنج ایرانی ۱۰ کیلویی", "RICE-10", "کیسه", 2800000, 3400000, 3, 5),
            ("روغن آفتابگردان ۱.۵ لیتری", "OIL-15", "عدد", 190000, 240000, 24, 6),
            ("شکر ۱ کیلویی", "SUGAR-1", "بسته", 52000, 65000, 60, 15)]:
        add_product(shop, {"name": name, "sku": sku, "unit": unit, "purchasePrice": buy, "salePrice": sell,
                           "initialStock": stock, "minStock": min_stock})
    add_party(shop, {"kind": "customer", "name": "علی رضایی", "mobile": "09120000001"})["balance"] = 850000.0
    add_party(shop, {"kind": "customer", "name": "مریم احمدی", "mobile": "09120000002"})
    add_party(shop, {"kind": "supplier", "name": "پخش مواد غذایی البرز", "mobile": "09120000003"})["balance"] = -1200000.0
    add_check(shop, {"direction": "received", "partyName": "علی رضایی", "sayadiId": "1234567890123456",
                     "bankName": "بانک ملت", "amount": 1500000, "dueDate": (date.today() + timedelta(3)).isoformat()})
    return auth_response(new_user(shop, "کاربر نمونه"))


def cashbox_for(shop, cashbox_id):
    if cashbox_id:
        return find(shop["cashboxes"], cashbox_id, "صندوق یافت نشد")
    return next(c for c in shop["cashboxes"] if c["is_default"] == 1)


def add_product(shop, body):
    if not text(body, "name"):
        raise ApiError(400, "نام کالا الزامی است")
    product = {"id": new_id(), "category_id": None, "sku": text(body, "sku"), "barcode": body.get("barcode") or None,
               "name": text(body, "name"), "unit": text(body, "unit") or "عدد",
               "purchase_price": number(body, "purchasePrice"), "avg_cost": number(body, "purchasePrice"),
               "sale_price": number(body, "salePrice"), "min_stock": number(body, "minStock"),
               "track_inventory": 1, "total_stock": number(body, "initialStock")}
    shop["products"].append(product)
    return product


def adjust(shop, body):
    product = find(shop["products"], body.get("productId"), "کالا یافت نشد")
    product["total_stock"] += number(body, "quantityDelta")
    return product


def add_party(shop, body):
    if not text(body, "name"):
        raise ApiError(400, "نام شخص الزامی است")
    party = {"id": new_id(), "kind": text(body, "kind") or "customer", "name": text(body, "name"),
             "mobile": text(body, "mobile"), "company_name": "", "address": "", "balance": 0.0}
    shop["parties"].append(party)
    return party


def add_check(shop, body):
    check = {"id": new_id(), "direction": text(body, "direction") or "received", "party_name": text(body, "partyName"),
             "sayadi_id": text(body, "sayadiId"), "serial_number": "", "bank_name": text(body, "bankName"),
             "amount": number(body, "amount"), "due_date": text(body, "dueDate"), "status": "pending", "note": ""}
    shop["checks"].append(check)
    return check


def set_check_status(shop, check_id, body):
    check = find(shop["checks"], check_id, "چک یافت نشد")
    check["status"] = text(body, "status") or check["status"]
    return check


def add_payment(shop, body):
    amount, kind = number(body, "amount"), text(body, "kind") or "expense"
    if amount <= 0:
        raise ApiError(400, "مبلغ باید بیشتر از صفر باشد")
    cashbox = cashbox_for(shop, body.get("cashboxId"))
    if kind in ("expense", "owner_draw"):
        cashbox["balance"] -= amount
    payment = {"id": new_id(), "kind": kind, "title": text(body, "title"), "category": text(body, "category"),
               "amount": amount, "method": text(body, "method") or "cash", "date": date.today().isoformat()}
    shop["payments"].append(payment)
    return payment


def add_invoice(shop, body):
    if not body.get("items"):
        raise ApiError(400, "فاکتور بدون کالا قابل ثبت نیست")
    # Everything is looked up before anything changes, so a rejected invoice leaves no trace.
    lines = [(find(shop["products"], i.get("productId"), "کالا یافت نشد"), number(i, "quantity"), number(i, "unitPrice"))
             for i in body["items"]]
    payments = [(cashbox_for(shop, p.get("cashboxId")), number(p, "amount")) for p in body.get("payments") or []]
    party = next((p for p in shop["parties"] if p["id"] == body.get("partyId")), None)
    total = max(sum(q * price for _, q, price in lines) - number(body, "discountAmount"), 0.0)
    paid = sum(amount for _, amount in payments)
    for product, q, _ in lines:
        product["total_stock"] -= q
    for cashbox, amount in payments:
        cashbox["balance"] += amount
    if party:
        party["balance"] += max(total - paid, 0.0)
    invoice = {"id": new_id(), "number": str(shop["next_number"]), "kind": text(body, "kind") or "sale",
               "status": "final" if paid >= total else ("partial" if paid > 0 else "credit"),
               "party_name": text(body, "partyName"), "total": total, "paid": paid,
               "profit": total - sum(q * product["avg_cost"] for product, q, _ in lines),
               "date": date.today().isoformat()}
    shop["next_number"] += 1
    shop["invoices"].append(invoice)
    return invoice


def sync_push(shop, body):
    result = {"applied": [], "skipped": [], "failed": []}
    for op in body.get("ops") or []:
        op_id = op.get("opId")
        if op_id in shop["applied_ops"] or op.get("type") != "create_invoice":
            result["skipped"].append(op_id)
            continue
        try:
            add_invoice(shop, op.get("payload") or {})
        except BAD_INPUT as e:
            result["failed"].append({"opId": op_id, "message": str(e.args[-1])})
            continue
        shop["applied_ops"].append(op_id)
        result["applied"].append(op_id)
    return result


def snapshot(shop):
    day = date.today().isoformat()
    sales = [i for i in shop["invoices"] if i["kind"] == "sale"]
    products, parties = shop["products"], shop["parties"]
    low = [{"id": p["id"], "name": p["name"], "sku": p["sku"], "unit": p["unit"], "min_stock": p["min_stock"],
            "total_qty": p["total_stock"]} for p in products if p["total_stock"] <= p["min_stock"]]
    horizon = (date.today() + timedelta(30)).isoformat()
    upcoming = sorted((c for c in shop["checks"] if c["status"] == "pending" and day <= c["due_date"] <= horizon),
                      key=lambda c: c["due_date"])
    trend = []
    for back in range(13, -1, -1):
        d = (date.today() - timedelta(back)).isoformat()
        rows = [i for i in sales if i["date"] == d]
        trend.append({"date": d, "sales": sum(i["total"] for i in rows), "profit": sum(i["profit"] for i in rows),
                      "count": len(rows)})
    month = [i for i in sales if i["date"][:7] == day[:7]]
    summary = {
        "today": day, "todaySales": trend[-1]["sales"], "todayProfit": trend[-1]["profit"],
        "todayExpenses": sum(p["amount"] for p in shop["payments"] if p["kind"] == "expense" and p["date"] == day),
        "todayInvoiceCount": trend[-1]["count"],
        "monthSales": sum(i["total"] for i in month), "monthGrossProfit": sum(i["profit"] for i in month),
        "cashTotal": sum(c["balance"] for c in shop["cashboxes"]),
        "receivables": sum(p["balance"] for p in parties if p["balance"] > 0),
        "payables": sum(-p["balance"] for p in parties if p["balance"] < 0),
        "inventoryCostValue": sum(p["total_stock"] * p["avg_cost"] for p in products),
        "inventoryRetailValue": sum(p["total_stock"] * p["sale_price"] for p in products),
        "skuCount": len(products), "lowStockCount": len(low), "lowStockItems": low,
        "upcomingChecksCount": len(upcoming), "upcomingChecks": upcoming, "trend14d": trend,
    }
    return {"serverTime": int(time.time() * 1000), "shop": shop["shop"], "summary": summary,
            "warehouses": shop["warehouses"], "categories": shop["categories"], "products": products,
            "parties": parties, "cashboxes": shop["cashboxes"], "invoices": shop["invoices"][::-1],
            "checks": shop["checks"], "payments": shop["payments"][::-1]}


PUBLIC = {"/api/v1/auth/demo": demo, "/api/v1/auth/login": login,
          "/api/v1/auth/radif-login": radif_login, "/api/v1/auth/register": register}
ROUTES = {("GET", "/api/v1/sync/snapshot"): lambda shop, body: snapshot(shop),
          ("POST", "/api/v1/sync/push"): sync_push, ("POST", "/api/v1/invoices"): add_invoice,
          ("POST", "/api/v1/products"): add_product, ("POST", "/api/v1/inventory/adjust"): adjust,
          ("POST", "/api/v1/payments"): add_payment, ("POST", "/api/v1/parties"): add_party,
          ("POST", "/api/v1/checks"): add_check}
CHECK_STATUS = re.compile(r"^/api/v1/checks/([^/]+)/status$")


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def serve(self):
        try:
            status, result = 200, self.route()
        except ApiError as e:
            status, result = e.args[0], {"message": e.args[1]}
        except BAD_INPUT as e:
            status, result = 400, {"message": "درخواست نامعتبر است: %s" % e}
        data = json.dumps(result, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PATCH = serve

    def route(self):
        path, method = self.path.split("?")[0], self.command
        match = CHECK_STATUS.match(path)
        if method == "POST" and path in PUBLIC:
            call = PUBLIC[path]
        elif (method, path) in ROUTES:
            call = lambda body: ROUTES[(method, path)](self.shop(), body)
        elif method == "PATCH" and match:
            call = lambda body: set_check_status(self.shop(), match.group(1), body)
        else:
            raise ApiError(404, "مسیر یافت نشد")
        body = {} if method == "GET" else self.read_body()
        with LOCK:
            result = call(body)
            if method != "GET" and STATE_FILE:
                with open(STATE_FILE, "w", encoding="utf-8") as f:
                    json.dump(STATE, f, ensure_ascii=False)
            return result

    def read_body(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)), strict=False)
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise ApiError(400, "بدنه درخواست JSON معتبر نیست")
        return body

    def shop(self):
        auth = self.headers.get("Authorization") or ""
        user = STATE["users"].get(STATE["tokens"].get(auth[7:].strip())) if auth.startswith("Bearer ") else None
        if user is None:
            raise ApiError(401, "نشست شما معتبر نیست؛ لطفاً دوباره وارد شوید")
        return STATE["shops"][user["shop_id"]]


def main():
    global STATE, STATE_FILE
    STATE_FILE = sys.argv[2] if len(sys.argv) > 2 else None
    if STATE_FILE and os.path.exists(STATE_FILE):
        with open(STATE_FILE, encoding="utf-8") as f:
            STATE = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("hesab backend listening on http://127.0.0.1:%s" % sys.argv[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
