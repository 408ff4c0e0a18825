# Stands in for the app's backend (prayer-api.example, api.example) and the outside web services it
# calls (the Yandex geocoder, the Google Places nearby search). It computes prayer times, geocodes
# to the nearest known city, lists content from server_data.json, serves files/, and keeps persons,
# groups, task values, devices and counts in memory. Python 3 standard library only.
# Usage: python3 server.py [--port N]   (default 80, or $PORT; listens on 127.0.0.1)
import datetime, json, math, os, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'server_data.json'), encoding='utf-8'))
CITIES = DATA['cities']
TASKS = dict((t['id'], t['name']) for t in DATA['tasks'])
lock = threading.Lock()
persons, groups, values, devices, ortak_counts = {}, {}, {}, {}, {}


def today():
	return datetime.date.today()


# ---- prayer times ----

def sun(jd):
	"""Declination (radians) and equation of time (hours) for a Julian day."""
	d = jd - 2451545.0
	g = math.radians(357.529 + 0.98560028 * d)
	q = 280.459 + 0.98564736 * d
	L = math.radians(q + 1.915 * math.sin(g) + 0.020 * math.sin(2 * g))
	e = math.radians(23.439 - 0.00000036 * d)
	ra = math.degrees(math.atan2(math.cos(e) * math.sin(L), math.cos(L))) / 15
	return math.asin(math.sin(e) * math.sin(L)), (q / 15 - ra + 12) % 24 - 12


def prayer_times(city, day):
	lat = math.radians(city['lat'])
	jd0 = day.toordinal() + 1721424.5  # Julian day at 0h UT
	t = {'imsak': 5, 'gunes': 6, 'ogle': 12, 'ikindi': 13, 'aksam': 18, 'yatsi': 18}
	for _ in range(2):  # second pass takes the sun at the first pass's times
		for k in list(t):
			decl, eqt = sun(jd0 + (t[k] - city['utc']) / 24.0)
			noon = 12 + city['utc'] - city['lng'] / 15.0 - eqt
			if k == 'ogle':
				t[k] = noon
				continue
			if k == 'ikindi':  # shadow = object length + noon shadow
				alt = math.degrees(math.atan(1 / (1 + math.tan(abs(lat - decl)))))
			else:
				alt = {'imsak': -18, 'gunes': -0.833, 'aksam': -0.833, 'yatsi': -17}[k]
			cos_h = (math.sin(math.radians(alt)) - math.sin(decl) * math.sin(lat)) / (math.cos(decl) * math.cos(lat))
			if abs(cos_h) > 1:
				t[k] = None
				continue
			h = math.degrees(math.acos(cos_h)) / 15
			t[k] = noon - h if k in ('imsak', 'gunes') else noon + h
		# high latitudes: imsak/yatsi at most angle/60 of the night away from sunrise/sunset
		night = 24 - (t['aksam'] - t['gunes'])
		if t['imsak'] is None or t['gunes'] - t['imsak'] > night * 18 / 60:
			t['imsak'] = t['gunes'] - night * 18 / 60
		if t['yatsi'] is None or t['yatsi'] - t['aksam'] > night * 17 / 60:
			t['yatsi'] = t['aksam'] + night * 17 / 60
	return dict((k, '%02d:%02d' % divmod(int(round(v * 60)) % 1440, 60)) for k, v in t.items())


def find_city(sehir_id, key):
	key = key.strip()
	if key.startswith('GPS (') and key.endswith(')'):
		key = key[5:-1]
	for c in CITIES:
		if str(c['sehir_id']) == sehir_id.strip():
			return c
	for c in CITIES:
		if c['key'] == key:
			return c
	return None


def time_new(f, base):
	city = find_city(f.get('sehir_id', ''), f.get('diyanet_sehir_id', ''))
	if city is None:
		return {'code': '404', 'message': 'Şehir bulunamadı.', 'data': []}
	data = []
	for i in range(30):
		day = today() + datetime.timedelta(days=i)
		row = {'id': str(i + 1), 'tarih': day.isoformat(), 'sehir_id': str(city['sehir_id']), 'SehirAdi': city['key']}
		row.update(prayer_times(city, day))
		data.append(row)
	return {'code': '200', 'message': city['name'] + ' için vakitler yüklendi.', 'data': data}


# ---- geocoder and places ----

def distance_km(lat1, lng1, lat2, lng2):
	p1, p2 = math.radians(lat1), math.radians(lat2)
	a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
	return 6371 * 2 * math.asin(math.sqrt(a))


def geocode(q):
	try:
		lng, lat = [float(x) for x in q.get('geocode', '').split(',')]
	except ValueError:
		return {'error': {'status': 400, 'message': 'geocode must be "<lng>,<lat>"'}}
	members = []
	city = min(CITIES, key=lambda c: distance_km(lat, lng, c['lat'], c['lng']))
	if distance_km(lat, lng, city['lat'], city['lng']) <= 200:
		country_id = DATA['states'].get(str(city['ulke_id']), city['ulke_id'])
		area = {'AdministrativeAreaName': city.get('province', city['name'])}
		if 'province' in city:
			area['SubAdministrativeArea'] = {'SubAdministrativeAreaName': city['name']}
		country = {'CountryName': DATA['countries'][str(country_id)], 'AdministrativeArea': area}
		members.append({'GeoObject': {'name': city['name'], 'Point': {'pos': '%s %s' % (city['lng'], city['lat'])},
			'metaDataProperty': {'GeocoderMetaData': {'kind': 'locality', 'text': country['CountryName'] + ', ' + city['name'],
				'AddressDetails': {'Country': country}}}}})
	return {'response': {'GeoObjectCollection': {'featureMember': members}}}


def places(q):
	try:
		lat, lng = [float(x) for x in q.get('location', '').split(',')]
	except ValueError:
		return {'status': 'INVALID_REQUEST', 'results': []}
	found = []
	if q.get('types', 'mosque') == 'mosque':
		found = sorted(((distance_km(lat, lng, m['lat'], m['lng']), m) for m in DATA['mosques']), key=lambda x: x[0])
	results = [{'name': m['name'], 'vicinity': m['vicinity'], 'types': ['mosque', 'place_of_worship'],
		'geometry': {'location': {'lat': m['lat'], 'lng': m['lng']}}} for d, m in found if d <= 50][:20]
	return {'status': 'OK' if results else 'ZERO_RESULTS', 'results': results}


# ---- content ----

def list_books(f, base):
	data = []
	for b in DATA['books']:
		size = os.path.getsize(os.path.join(HERE, 'files', b['pdf']))
		data.append({'id': str(b['id']), 'name': b['name'], 'cover': base + '/files/' + b['cover'],
			'pdf': base + '/files/' + b['pdf'], 'store_link': b['store_link'], 'size': '%.1f KB' % (size / 1024.0)})
	return {'code': '200', 'message': '%d kitap' % len(data), 'data': data}


def sound_list(items, base):
	return {'code': '200', 'data': [{'id': str(s['id']), 'name': s['name'], 'url': base + '/files/' + s['file']} for s in items]}


def get_duyurular(f, base):
	rows = sorted(DATA['duyurular'], key=lambda d: -d['id'])
	return {'code': '200', 'data': [{'mesaj': d['mesaj'], 'baslik': d['baslik'], 'id': str(d['id'])} for d in rows]}


def get_duyuru_count(f, base):
	seen = num(f.get('duyuru_id'))
	n = len([d for d in DATA['duyurular'] if d['id'] > seen])
	return {'status': n > 0, 'data': str(n)}


def next_ortak_dua():
	day = today() + datetime.timedelta(days=1)  # the app sets the alarm for tomorrow
	return day, [o for o in DATA['ortak_dua'] if o['gun'] == day.isoweekday()][0]


def get_ortak_dua(f, base):
	day, o = next_ortak_dua()
	return {'code': '200', 'message': day.isoformat(), 'data': {'saat': o['saat'], 'veri1': o['dua']}}


def set_ortak_count(f, base):
	key = today().isoformat()
	ortak_counts[key] = ortak_counts.get(key, 0) + 1
	return {'code': '200', 'message': 'Katılımınız kaydedildi.', 'data': {'tarih': key, 'count': ortak_counts[key]}}


# ---- devices ----

def device_v01(f, base):
	if not f.get('deviceId') or not f.get('token'):
		return {'status': False, 'message': 'deviceId ve token gerekli.'}
	devices[f['deviceId']] = dict(f, push=True)
	return {'status': True, 'message': 'Cihaz kaydedildi.'}


def logout_v01(f, base):
	if not f.get('deviceId'):
		return {'status': False, 'message': 'deviceId gerekli.'}
	dev = devices.setdefault(f['deviceId'], {})
	dev.update(f)
	dev['push'] = f.get('type', '') != 'cikis'
	return {'status': True, 'push': dev['push'], 'message': 'Bildirimler ' + ('açık.' if dev['push'] else 'kapalı.')}


# ---- persons, groups, task values ----

def add_person(f, base):
	name = f.get('name', '').strip()
	if not name:
		return {'code': '400', 'message': 'Lütfen isminizi giriniz.', 'person_id': 0}
	pid = len(persons) + 1
	persons[pid] = {'name': name, 'device_id': f.get('device_id', '')}
	return {'code': '200', 'message': 'Kaydınız yapıldı.', 'person_id': pid}


def num(s, default=0):
	try:
		return int(s)
	except (TypeError, ValueError):
		return default


def group_row(g):
	return {'id': str(g['id']), 'name': g['name'], 'admin_id': str(g['admin'])}


def group_list(f, base):
	rows = [g for g in groups.values() if 'person_id' not in f or num(f['person_id']) in g['members']]
	return {'code': '200', 'message': '%d grup' % len(rows), 'data': [group_row(g) for g in rows]}


def group_and_person(f, key='person_id'):
	g, pid = groups.get(num(f.get('group_id'))), num(f.get(key))
	if g is None:
		return None, pid, {'code': '404', 'message': 'Grup bulunamadı.'}
	if pid not in persons:
		return g, pid, {'code': '404', 'message': 'Kişi bulunamadı.'}
	return g, pid, None


def group_join(f, base):
	g, pid, err = group_and_person(f)
	if err:
		return err
	if pid in g['members']:
		return {'code': '409', 'message': 'Zaten bu grubun üyesisiniz.'}
	g['members'].append(pid)
	return {'code': '200', 'message': g['name'] + ' grubuna katıldınız.'}


def group_exit(f, base):
	g, pid, err = group_and_person(f)
	if err:
		return err
	if pid not in g['members']:
		return {'code': '404', 'message': 'Bu grubun üyesi değilsiniz.'}
	if pid == g['admin']:
		return {'code': '403', 'message': 'Grup yöneticisi gruptan çıkamaz; grubu silebilir.'}
	g['members'].remove(pid)
	return {'code': '200', 'message': g['name'] + ' grubundan çıktınız.'}


def admin_group_delete(f, base):
	g, admin, err = group_and_person(f, 'admin_id' if 'admin_id' in f else 'person_id')
	if err:
		return err
	if admin != g['admin']:
		return {'code': '403', 'message': 'Grubu yalnızca yöneticisi silebilir.'}
	del groups[g['id']]
	for k in [k for k in values if k[0] == g['id']]:
		del values[k]
	return {'code': '200', 'message': g['name'] + ' grubu silindi.'}


def admin_group_exit(f, base):
	g, pid, err = group_and_person(f)
	if err:
		return err
	if num(f.get('admin_id')) != g['admin']:
		return {'code': '403', 'message': 'Üyeyi yalnızca grup yöneticisi çıkarabilir.'}
	if pid == g['admin'] or pid not in g['members']:
		return {'code': '404', 'message': 'Bu üye gruptan çıkarılamaz.'}
	g['members'].remove(pid)
	return {'code': '200', 'message': persons[pid]['name'] + ' gruptan çıkarıldı.'}


def task_list(f, base):
	return {'code': '200', 'data': [{'id': str(i), 'name': n} for i, n in sorted(TASKS.items())]}


def fmt(v):
	return str(int(v)) if v == int(v) else str(v)


def create_group(name, admin, task_ids):
	gid = max(groups) + 1 if groups else 1
	groups[gid] = {'id': gid, 'name': name, 'admin': admin, 'members': [admin], 'tasks': task_ids, 'created': today().isoformat()}
	return groups[gid]


def android(f, base):
	try:
		d = json.loads(f.get('data', ''))
	except ValueError:
		return {'code': '400', 'message': 'Geçersiz veri.'}
	name = str(d.get('grup_adi', '')).strip()
	ids = sorted(set(num(v) for t in d.get('tasks', []) for k, v in t.items() if k.startswith('a')) & set(TASKS))
	mine = [p for p in persons if persons[p]['device_id'] == d.get('device_id', '')]
	if not mine:
		return {'code': '404', 'message': 'Bu cihazda kayıtlı kişi yok.'}
	if not name or not ids:
		return {'code': '400', 'message': 'Grup ismi ve en az bir görev gerekli.'}
	if [g for g in groups.values() if g['name'].lower() == name.lower()]:
		return {'code': '409', 'message': 'Bu isimde bir grup var.'}
	g = create_group(name, mine[-1], ids)
	return {'code': '200', 'message': 'Grup oluşturuldu.', 'group_id': str(g['id'])}


def group_person_task_list(f, base):
	g = groups.get(num(f.get('group_id')))
	if g is None:
		return {'code': '404', 'message': 'Grup bulunamadı.'}
	day = today().isoformat()
	people = [{'person_id': str(p), 'name': persons[p]['name'], 'group_id': str(g['id']),
		'person_tasks': [{'task_id': str(t), 'name': TASKS[t], 'task_state': fmt(values.get((g['id'], p, t, day), 0))} for t in g['tasks']]}
		for p in g['members']]
	return {'code': '200', 'data': {'admin_id': str(g['admin']), 'create_date': g['created'], 'persons': people}}


def android_json(f, base):
	try:
		d = json.loads(f.get('data', ''))
		g, pid, err = group_and_person(d)
		states = [(num(t['task_id']), float(t.get('task_state') or 0)) for t in d.get('tasks', [])]
	except (ValueError, KeyError, TypeError, AttributeError):
		return {'code': '400', 'message': 'Geçersiz veri.'}
	if err:
		return err
	if pid not in g['members']:
		return {'code': '403', 'message': 'Bu grubun üyesi değilsiniz.'}
	day = today().isoformat()
	saved = 0
	for tid, v in states:
		if tid in g['tasks']:
			values[(g['id'], pid, tid, day)] = v
			saved += 1
	return {'code': '200', 'message': '%d görev kaydedildi.' % saved}


def sums(g, pid, first, second):
	"""Sum per task of the group over first..second (yyyy-MM-dd, inclusive) and whether any value was recorded."""
	total, found = dict((t, 0) for t in g['tasks']), False
	for (gid, p, t, day), v in values.items():
		if gid == g['id'] and p == pid and t in total and first <= day <= second:
			total[t] += v
			found = True
	return [{'task_id': str(t), 'name': TASKS[t], 'sum': fmt(total[t])} for t in g['tasks']], found


def person_task_report(f, base):
	g, pid, err = group_and_person(f)
	if err:
		return err
	if pid not in g['members']:
		return {'code': '404', 'message': 'Bu kişi grubun üyesi değil.', 'data': []}
	try:
		first, second = [datetime.date.fromisoformat(f.get(k, '')).isoformat() for k in ('first_date', 'second_date')]
	except ValueError:
		return {'code': '400', 'message': 'Tarihler yyyy-MM-dd olmalı.', 'data': []}
	if first > second:
		return {'code': '400', 'message': 'Başlangıç tarihi bitişten sonra olamaz.', 'data': []}
	tasks, found = sums(g, pid, first, second)
	if not found:
		return {'code': '204', 'message': 'Bu tarihler için kayıt bulunamadı.', 'data': []}
	return {'code': '200', 'message': 'Rapor hazırlandı.', 'data': [{'person_id': str(pid), 'person_tasks': tasks}]}


def monthly_report(f, base):
	pid = num(f.get('person_id'))
	if pid not in persons:
		return {'code': '404', 'message': 'Kişi bulunamadı.', 'data': []}
	first = today().replace(day=1).isoformat()
	data = []
	for g in groups.values():
		if pid in g['members']:
			tasks, found = sums(g, pid, first, today().isoformat())
			for t in tasks:
				t['ad2'] = persons[pid]['name']
			data.append({'group_id': str(g['id']), 'name': g['name'], 'person_tasks': tasks})
	return {'code': '200', 'message': first[:7], 'data': data}


APP = {'time_new': time_new, 'list_books': list_books, 'get_duyurular': get_duyurular, 'get_duyuru_count': get_duyuru_count,
	'list_sesli_dualar': lambda f, b: sound_list(DATA['sesli_dualar'], b), 'list_videos': lambda f, b: sound_list(DATA['ezanlar'], b),
	'get_ortak_dua': get_ortak_dua, 'device_v01': device_v01, 'logout_v01': logout_v01, 'monthly_report': monthly_report,
	'add_person': add_person, 'group_list': group_list, 'group_join': group_join, 'group_exit': group_exit,
	'admin_group_delete': admin_group_delete, 'admin_group_exit': admin_group_exit, 'task_list': task_list, 'android': android,
	'group_person_task_list': group_person_task_list, 'android_json': android_json, 'person_task_report': person_task_report}
TYPES = {'.png': 'image/png', '.pdf': 'application/pdf', '.wav': 'audio/wav'}


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		url = urlsplit(self.path)
		form = parse_qs(url.query, keep_blank_values=True)
		length = int(self.headers.get('Content-Length') or 0)
		if length:
			form.update(parse_qs(self.rfile.read(length).decode('utf-8'), keep_blank_values=True))
		f = dict((k, v[-1]) for k, v in form.items())
		base = 'http://' + self.headers.get('Host', 'prayer-api.example')
		path, name = url.path.rstrip('/'), url.path.rstrip('/').rsplit('/', 1)[-1]
		if path.startswith('/files/') and os.path.isfile(os.path.join(HERE, 'files', name)):
			body = open(os.path.join(HERE, 'files', name), 'rb').read()
			return self.reply(200, body, TYPES.get(os.path.splitext(name)[1], 'application/octet-stream'))
		with lock:
			if path.startswith('/restapi/app/') and name in APP:
				out = APP[name](f, base)
			elif path == '/restapi/service/set_ortak_count':
				out = set_ortak_count(f, base)
			elif path == '/1.x':
				out = geocode(f)
			elif path == '/maps/api/place/nearbysearch/json':
				out = places(f)
			else:
				return self.reply(404, json.dumps({'code': '404', 'message': 'Bilinmeyen adres: ' + path}).encode('utf-8'))
		self.reply(200, json.dumps(out, ensure_ascii=False).encode('utf-8'))

	do_POST = do_GET

	def reply(self, status, body, ctype='application/json; charset=utf-8'):
		self.send_response(status)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		self.wfile.write(body)


def seed():
	for s in DATA['seed_groups']:
		ids = {}
		for n in s['members']:
			ids[n] = add_person({'name': n, 'device_id': 'seed-' + n}, '')['person_id']
		create_group(s['name'], ids[s['admin']], s['tasks'])['members'] = [ids[n] for n in s['members']]


if __name__ == '__main__':
	port = int(os.environ.get('PORT', 80))
	if '--port' in sys.argv:
		port = int(sys.argv[sys.argv.index('--port') + 1])
	seed()
	ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
