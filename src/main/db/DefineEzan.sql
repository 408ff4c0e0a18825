-- The database asset DefineEzan. The build runs
--   sqlite3 target/<assets>/DefineEzan < src/main/db/DefineEzan.sql
-- MyDataBaseHelper copies the result into place; its version is 2, so user_version 1 makes
-- onUpgrade(1->2) run: it deletes the onemligunler ids 2,5,7,9,12,25,28,30,32,35,48 (duplicates
-- below) and inserts ids 72-89 for 2016. Column order matters where the code reads by position.
-- kitaplar is not here: Kutuphane creates it.
PRAGMA user_version = 1;

CREATE TABLE ulke (ulke_id INTEGER PRIMARY KEY, diyanet_id INTEGER, name TEXT);
INSERT INTO ulke VALUES (2, 2, 'TÜRKİYE');
INSERT INTO ulke VALUES (13, 13, 'ALMANYA');
INSERT INTO ulke VALUES (199, 199, 'AMERİKA BİRLEŞİK DEVLETLERİ');
INSERT INTO ulke VALUES (200, 200, 'KANADA');
INSERT INTO ulke VALUES (293, 293, 'AVUSTRALYA');

CREATE TABLE eyalet (id INTEGER PRIMARY KEY, diyanet_eyalet_id INTEGER, name TEXT, ulke_id INTEGER);
INSERT INTO eyalet VALUES (1, 1001, 'NEW YORK', 199);
INSERT INTO eyalet VALUES (2, 1002, 'CALIFORNIA', 199);
INSERT INTO eyalet VALUES (3, 2001, 'ONTARIO', 200);
INSERT INTO eyalet VALUES (4, 3001, 'NEW SOUTH WALES', 293);

-- diyanet_sehir_id is the upper-case ASCII name key; cities of a country with states carry
-- their state's diyanet_eyalet_id in ulke_id.
CREATE TABLE sehir (id INTEGER PRIMARY KEY, diyanet_sehir_id TEXT, name TEXT, ulke_id INTEGER);
INSERT INTO sehir VALUES (9541, 'ISTANBUL', 'İSTANBUL', 2);
INSERT INTO sehir VALUES (9206, 'ANKARA', 'ANKARA', 2);
INSERT INTO sehir VALUES (9560, 'IZMIR', 'İZMİR', 2);
INSERT INTO sehir VALUES (9676, 'KONYA', 'KONYA', 2);
INSERT INTO sehir VALUES (9146, 'ADANA', 'ADANA', 2);
INSERT INTO sehir VALUES (9543, 'KADIKOY', 'KADIKÖY', 2);
INSERT INTO sehir VALUES (10001, 'BERLIN', 'BERLIN', 13);
INSERT INTO sehir VALUES (10002, 'KOLN', 'KÖLN', 13);
INSERT INTO sehir VALUES (20001, 'NEW YORK', 'NEW YORK', 1001);
INSERT INTO sehir VALUES (20002, 'LOS ANGELES', 'LOS ANGELES', 1002);
INSERT INTO sehir VALUES (20003, 'TORONTO', 'TORONTO', 2001);
INSERT INTO sehir VALUES (20004, 'SYDNEY', 'SYDNEY', 3001);

-- Row 1 is page 0 of the home pager; GPS renames it (type 'gps'), MevcutSehirlerim hides it.
CREATE TABLE usersehir (id INTEGER PRIMARY KEY, sehir_id INTEGER, sehir_name TEXT, type TEXT);
INSERT INTO usersehir VALUES (1, 0, 'GPS', 'gps');

-- Filled from the server; tarih is yyyy-MM-dd, tarih_l its local midnight in milliseconds.
CREATE TABLE ezanvakitleri (id INTEGER PRIMARY KEY, imsak TEXT, gunes TEXT, ogle TEXT, ikindi TEXT, aksam TEXT, yatsi TEXT, sehir_adi TEXT, sehir_id TEXT, tarih TEXT, tarih_l INTEGER);

-- alarm_id is read at column 3, sehir_adi at column 4.
CREATE TABLE ezanalarm (id INTEGER PRIMARY KEY, tarih TEXT, tarih_l TEXT, alarm_id INTEGER, sehir_adi TEXT, name TEXT);

-- date M/d/yyyy, gun the weekday, onem the day's name (read at column 3), yil two digits.
-- Ids 2,5,7,9,12,25,28,30,32,35,48 repeat the row before them: the 1->2 upgrade deletes them.
-- Ids 72-89 are left to the upgrade's 2016 rows.
CREATE TABLE onemligunler (id INTEGER PRIMARY KEY, date TEXT, gun TEXT, onem TEXT, yil TEXT);
INSERT INTO onemligunler VALUES (1, '1/12/2014', 'Pazar', 'Mevlid Kandili', '14');
INSERT INTO onemligunler VALUES (2, '1/12/2014', 'Pazar', 'Mevlid Kandili', '14');
INSERT INTO onemligunler VALUES (3, '4/30/2014', 'Çarşamba', 'Üç Ayların Başlangıcı', '14');
INSERT INTO onemligunler VALUES (4, '5/1/2014', 'Perşembe', 'Regaib Kandili', '14');
INSERT INTO onemligunler VALUES (5, '5/1/2014', 'Perşembe', 'Regaib Kandili', '14');
INSERT INTO onemligunler VALUES (6, '5/25/2014', 'Pazar', 'Mirac Kandili', '14');
INSERT INTO onemligunler VALUES (7, '5/25/2014', 'Pazar', 'Mirac Kandili', '14');
INSERT INTO onemligunler VALUES (8, '6/12/2014', 'Perşembe', 'Berat Kandili', '14');
INSERT INTO onemligunler VALUES (9, '6/12/2014', 'Perşembe', 'Berat Kandili', '14');
INSERT INTO onemligunler VALUES (10, '6/28/2014', 'Cumartesi', 'Ramazanın Başlangıcı', '14');
INSERT INTO onemligunler VALUES (11, '7/23/2014', 'Çarşamba', 'Kadir Gecesi', '14');
INSERT INTO onemligunler VALUES (12, '7/23/2014', 'Çarşamba', 'Kadir Gecesi', '14');
INSERT INTO onemligunler VALUES (13, '7/27/2014', 'Pazar', 'Ramazan Bayramı Arefesi', '14');
INSERT INTO onemligunler VALUES (14, '7/28/2014', 'Pazartesi', 'Ramazan Bayramı (1.Gün)', '14');
INSERT INTO onemligunler VALUES (15, '7/29/2014', 'Salı', 'Ramazan Bayramı (2.Gün)', '14');
INSERT INTO onemligunler VALUES (16, '7/30/2014', 'Çarşamba', 'Ramazan Bayramı (3.Gün)', '14');
INSERT INTO onemligunler VALUES (17, '10/3/2014', 'Cuma', 'Kurban Bayramı Arefesi', '14');
INSERT INTO onemligunler VALUES (18, '10/4/2014', 'Cumartesi', 'Kurban Bayramı (1.Gün)', '14');
INSERT INTO onemligunler VALUES (19, '10/5/2014', 'Pazar', 'Kurban Bayramı (2.Gün)', '14');
INSERT INTO onemligunler VALUES (20, '10/6/2014', 'Pazartesi', 'Kurban Bayramı (3.Gün)', '14');
INSERT INTO onemligunler VALUES (21, '10/7/2014', 'Salı', 'Kurban Bayramı (4.Gün)', '14');
INSERT INTO onemligunler VALUES (22, '10/24/2014', 'Cuma', 'Hicri Yılbaşı', '14');
INSERT INTO onemligunler VALUES (23, '11/2/2014', 'Pazar', 'Aşure Günü', '14');
INSERT INTO onemligunler VALUES (24, '1/2/2015', 'Cuma', 'Mevlid Kandili', '15');
INSERT INTO onemligunler VALUES (25, '1/2/2015', 'Cuma', 'Mevlid Kandili', '15');
INSERT INTO onemligunler VALUES (26, '4/20/2015', 'Pazartesi', 'Üç Ayların Başlangıcı', '15');
INSERT INTO onemligunler VALUES (27, '4/23/2015', 'Perşembe', 'Regaib Kandili', '15');
INSERT INTO onemligunler VALUES (28, '4/23/2015', 'Perşembe', 'Regaib Kandili', '15');
INSERT INTO onemligunler VALUES (29, '5/15/2015', 'Cuma', 'Mirac Kandili', '15');
INSERT INTO onemligunler VALUES (30, '5/15/2015', 'Cuma', 'Mirac Kandili', '15');
INSERT INTO onemligunler VALUES (31, '6/1/2015', 'Pazartesi', 'Berat Kandili', '15');
INSERT INTO onemligunler VALUES (32, '6/1/2015', 'Pazartesi', 'Berat Kandili', '15');
INSERT INTO onemligunler VALUES (33, '6/18/2015', 'Perşembe', 'Ramazanın Başlangıcı', '15');
INSERT INTO onemligunler VALUES (34, '7/13/2015', 'Pazartesi', 'Kadir Gecesi', '15');
INSERT INTO onemligunler VALUES (35, '7/13/2015', 'Pazartesi', 'Kadir Gecesi', '15');
INSERT INTO onemligunler VALUES (36, '7/16/2015', 'Perşembe', 'Ramazan Bayramı Arefesi', '15');
INSERT INTO onemligunler VALUES (37, '7/17/2015', 'Cuma', 'Ramazan Bayramı (1.Gün)', '15');
INSERT INTO onemligunler VALUES (38, '7/18/2015', 'Cumartesi', 'Ramazan Bayramı (2.Gün)', '15');
INSERT INTO onemligunler VALUES (39, '7/19/2015', 'Pazar', 'Ramazan Bayramı (3.Gün)', '15');
INSERT INTO onemligunler VALUES (40, '9/23/2015', 'Çarşamba', 'Kurban Bayramı Arefesi', '15');
INSERT INTO onemligunler VALUES (41, '9/24/2015', 'Perşembe', 'Kurban Bayramı (1.Gün)', '15');
INSERT INTO onemligunler VALUES (42, '9/25/2015', 'Cuma', 'Kurban Bayramı (2.Gün)', '15');
INSERT INTO onemligunler VALUES (43, '9/26/2015', 'Cumartesi', 'Kurban Bayramı (3.Gün)', '15');
INSERT INTO onemligunler VALUES (44, '9/27/2015', 'Pazar', 'Kurban Bayramı (4.Gün)', '15');
INSERT INTO onemligunler VALUES (45, '10/14/2015', 'Çarşamba', 'Hicri Yılbaşı', '15');
INSERT INTO onemligunler VALUES (46, '10/23/2015', 'Cuma', 'Aşure Günü', '15');
INSERT INTO onemligunler VALUES (47, '12/22/2015', 'Salı', 'Mevlid Kandili', '15');
INSERT INTO onemligunler VALUES (48, '12/22/2015', 'Salı', 'Mevlid Kandili', '15');
INSERT INTO onemligunler VALUES (90, '3/20/2026', 'Cuma', 'Ramazan Bayramı (1.Gün)', '26');
INSERT INTO onemligunler VALUES (91, '5/27/2026', 'Çarşamba', 'Kurban Bayramı (1.Gün)', '26');
INSERT INTO onemligunler VALUES (92, '6/16/2026', 'Salı', 'Hicri Yılbaşı', '26');
INSERT INTO onemligunler VALUES (93, '8/24/2026', 'Pazartesi', 'Mevlid Kandili', '26');
INSERT INTO onemligunler VALUES (94, '12/10/2026', 'Perşembe', 'Regaib Kandili', '26');
INSERT INTO onemligunler VALUES (95, '12/11/2026', 'Cuma', 'Üç Ayların Başlangıcı', '26');
INSERT INTO onemligunler VALUES (96, '1/4/2027', 'Pazartesi', 'Mirac Kandili', '27');
INSERT INTO onemligunler VALUES (97, '1/22/2027', 'Cuma', 'Berat Kandili', '27');
INSERT INTO onemligunler VALUES (98, '2/8/2027', 'Pazartesi', 'Ramazanın Başlangıcı', '27');

-- The screens look a day up with date LIKE 'M/d%' and keep the last row read, so '1/1%' also
-- matches 1/10 to 1/19: each month is listed from its last day down, so the day itself comes last.
CREATE TABLE gununsozu (id INTEGER PRIMARY KEY, date TEXT, gun TEXT, soz TEXT);
INSERT INTO gununsozu VALUES (1, '12/31/2026', 'Perşembe', 'Komşusunu gözeten, kendini gözetir.');
INSERT INTO gununsozu VALUES (2, '12/30/2026', 'Çarşamba', 'Affetmek büyüklüğün nişanıdır.');
INSERT INTO gununsozu VALUES (3, '12/29/2026', 'Salı', 'Her güne bir hayırla başla.');
INSERT INTO gununsozu VALUES (4, '12/28/2026', 'Pazartesi', 'Bugünün işini yarına bırakma.');
INSERT INTO gununsozu VALUES (5, '12/27/2026', 'Pazar', 'Veren el, alan elden üstündür.');
INSERT INTO gununsozu VALUES (6, '12/26/2026', 'Cumartesi', 'Şükreden, nimetin kıymetini bilir.');
INSERT INTO gununsozu VALUES (7, '12/25/2026', 'Cuma', 'Kalp kırmak kolay, onarmak zordur.');
INSERT INTO gununsozu VALUES (8, '12/24/2026', 'Perşembe', 'Tatlı dil yılanı deliğinden çıkarır.');
INSERT INTO gununsozu VALUES (9, '12/23/2026', 'Çarşamba', 'Az olsun, helal olsun.');
INSERT INTO gununsozu VALUES (10, '12/22/2026', 'Salı', 'İyilik eden iyilik bulur.');
INSERT INTO gununsozu VALUES (11, '12/21/2026', 'Pazartesi', 'Güzel söz gönüllerin anahtarıdır.');
INSERT INTO gununsozu VALUES (12, '12/20/2026', 'Pazar', 'Sabır acıdır, meyvesi tatlıdır.');
INSERT INTO gununsozu VALUES (13, '12/19/2026', 'Cumartesi', 'Selam vermek gönülleri ısıtır.');
INSERT INTO gununsozu VALUES (14, '12/18/2026', 'Cuma', 'Gönül ne kahve ister ne kahvehane, gönül sohbet ister.');
INSERT INTO gununsozu VALUES (15, '12/17/2026', 'Perşembe', 'Komşusunu gözeten, kendini gözetir.');
INSERT INTO gununsozu VALUES (16, '12/16/2026', 'Çarşamba', 'Affetmek büyüklüğün nişanıdır.');
INSERT INTO gununsozu VALUES (17, '12/15/2026', 'Salı', 'Her güne bir hayırla başla.');
INSERT INTO gununsozu VALUES (18, '12/14/2026', 'Pazartesi', 'Bugünün işini yarına bırakma.');
INSERT INTO gununsozu VALUES (19, '12/13/2026', 'Pazar', 'Veren el, alan elden üstündür.');
INSERT INTO gununsozu VALUES (20, '12/12/2026', 'Cumartesi', 'Şükreden, nimetin kıymetini bilir.');
INSERT INTO gununsozu VALUES (21, '12/11/2026', 'Cuma', 'Kalp kırmak kolay, onarmak zordur.');
INSERT INTO gununsozu VALUES (22, '12/10/2026', 'Perşembe', 'Tatlı dil yılanı deliğinden çıkarır.');
INSERT INTO gununsozu VALUES (23, '12/9/2026', 'Çarşamba', 'Az olsun, helal olsun.');
INSERT INTO gununsozu VALUES (24, '12/8/2026', 'Salı', 'İyilik eden iyilik bulur.');
INSERT INTO gununsozu VALUES (25, '12/7/2026', 'Pazartesi', 'Güzel söz gönüllerin anahtarıdır.');
INSERT INTO gununsozu VALUES (26, '12/6/2026', 'Pazar', 'Sabır acıdır, meyvesi tatlıdır.');
INSERT INTO gununsozu VALUES (27, '12/5/2026', 'Cumartesi', 'Selam vermek gönülleri ısıtır.');
INSERT INTO gununsozu VALUES (28, '12/4/2026', 'Cuma', 'Gönül ne kahve ister ne kahvehane, gönül sohbet ister.');
INSERT INTO gununsozu VALUES (29, '12/3/2026', 'Perşembe', 'Komşusunu gözeten, kendini gözetir.');
INSERT INTO gununsozu VALUES (30, '12/2/2026', 'Çarşamba', 'Affetmek büyüklüğün nişanıdır.');
INSERT INTO gununsozu VALUES (31, '12/1/2026', 'Salı', 'Her güne bir hayırla başla.');
INSERT INTO gununsozu VALUES (32, '1/31/2027', 'Pazar', 'Sabır acıdır, meyvesi tatlıdır.');
INSERT INTO gununsozu VALUES (33, '1/30/2027', 'Cumartesi', 'Selam vermek gönülleri ısıtır.');
INSERT INTO gununsozu VALUES (34, '1/29/2027', 'Cuma', 'Gönül ne kahve ister ne kahvehane, gönül sohbet ister.');
INSERT INTO gununsozu VALUES (35, '1/28/2027', 'Perşembe', 'Komşusunu gözeten, kendini gözetir.');
INSERT INTO gununsozu VALUES (36, '1/27/2027', 'Çarşamba', 'Affetmek büyüklüğün nişanıdır.');
INSERT INTO gununsozu VALUES (37, '1/26/2027', 'Salı', 'Her güne bir hayırla başla.');
INSERT INTO gununsozu VALUES (38, '1/25/2027', 'Pazartesi', 'Bugünün işini yarına bırakma.');
INSERT INTO gununsozu VALUES (39, '1/24/2027', 'Pazar', 'Veren el, alan elden üstündür.');
INSERT INTO gununsozu VALUES (40, '1/23/2027', 'Cumartesi', 'Şükreden, nimetin kıymetini bilir.');
INSERT INTO gununsozu VALUES (41, '1/22/2027', 'Cuma', 'Kalp kırmak kolay, onarmak zordur.');
INSERT INTO gununsozu VALUES (42, '1/21/2027', 'Perşembe', 'Tatlı dil yılanı deliğinden çıkarır.');
INSERT INTO gununsozu VALUES (43, '1/20/2027', 'Çarşamba', 'Az olsun, helal olsun.');
INSERT INTO gununsozu VALUES (44, '1/19/2027', 'Salı', 'İyilik eden iyilik bulur.');
INSERT INTO gununsozu VALUES (45, '1/18/2027', 'Pazartesi', 'Güzel söz gönüllerin anahtarıdır.');
INSERT INTO gununsozu VALUES (46, '1/17/2027', 'Pazar', 'Sabır acıdır, meyvesi tatlıdır.');
INSERT INTO gununsozu VALUES (47, '1/16/2027', 'Cumartesi', 'Selam vermek gönülleri ısıtır.');
INSERT INTO gununsozu VALUES (48, '1/15/2027', 'Cuma', 'Gönül ne kahve ister ne kahvehane, gönül sohbet ister.');
INSERT INTO gununsozu VALUES (49, '1/14/2027', 'Perşembe', 'Komşusunu gözeten, kendini gözetir.');
INSERT INTO gununsozu VALUES (50, '1/13/2027', 'Çarşamba', 'Affetmek büyüklüğün nişanıdır.');
INSERT INTO gununsozu VALUES (51, '1/12/2027', 'Salı', 'Her güne bir hayırla başla.');
INSERT INTO gununsozu VALUES (52, '1/11/2027', 'Pazartesi', 'Bugünün işini yarına bırakma.');
INSERT INTO gununsozu VALUES (53, '1/10/2027', 'Pazar', 'Veren el, alan elden üstündür.');
INSERT INTO gununsozu VALUES (54, '1/9/2027', 'Cumartesi', 'Şükreden, nimetin kıymetini bilir.');
INSERT INTO gununsozu VALUES (55, '1/8/2027', 'Cuma', 'Kalp kırmak kolay, onarmak zordur.');
INSERT INTO gununsozu VALUES (56, '1/7/2027', 'Perşembe', 'Tatlı dil yılanı deliğinden çıkarır.');
INSERT INTO gununsozu VALUES (57, '1/6/2027', 'Çarşamba', 'Az olsun, helal olsun.');
INSERT INTO gununsozu VALUES (58, '1/5/2027', 'Salı', 'İyilik eden iyilik bulur.');
INSERT INTO gununsozu VALUES (59, '1/4/2027', 'Pazartesi', 'Güzel söz gönüllerin anahtarıdır.');
INSERT INTO gununsozu VALUES (60, '1/3/2027', 'Pazar', 'Sabır acıdır, meyvesi tatlıdır.');
INSERT INTO gununsozu VALUES (61, '1/2/2027', 'Cumartesi', 'Selam vermek gönülleri ısıtır.');
INSERT INTO gununsozu VALUES (62, '1/1/2027', 'Cuma', 'Gönül ne kahve ister ne kahvehane, gönül sohbet ister.');

-- Arabic text at column 3, Turkish at column 4; same order as gununsozu.
CREATE TABLE gununduasi (id INTEGER PRIMARY KEY, date TEXT, gun TEXT, arapca TEXT, turkce TEXT);
INSERT INTO gununduasi VALUES (1, '12/31/2026', 'Perşembe', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (2, '12/30/2026', 'Çarşamba', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (3, '12/29/2026', 'Salı', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (4, '12/28/2026', 'Pazartesi', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (5, '12/27/2026', 'Pazar', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (6, '12/26/2026', 'Cumartesi', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (7, '12/25/2026', 'Cuma', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (8, '12/24/2026', 'Perşembe', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (9, '12/23/2026', 'Çarşamba', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (10, '12/22/2026', 'Salı', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (11, '12/21/2026', 'Pazartesi', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (12, '12/20/2026', 'Pazar', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (13, '12/19/2026', 'Cumartesi', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (14, '12/18/2026', 'Cuma', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (15, '12/17/2026', 'Perşembe', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (16, '12/16/2026', 'Çarşamba', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (17, '12/15/2026', 'Salı', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (18, '12/14/2026', 'Pazartesi', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (19, '12/13/2026', 'Pazar', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (20, '12/12/2026', 'Cumartesi', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (21, '12/11/2026', 'Cuma', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (22, '12/10/2026', 'Perşembe', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (23, '12/9/2026', 'Çarşamba', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (24, '12/8/2026', 'Salı', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (25, '12/7/2026', 'Pazartesi', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (26, '12/6/2026', 'Pazar', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (27, '12/5/2026', 'Cumartesi', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (28, '12/4/2026', 'Cuma', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (29, '12/3/2026', 'Perşembe', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (30, '12/2/2026', 'Çarşamba', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (31, '12/1/2026', 'Salı', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (32, '1/31/2027', 'Pazar', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (33, '1/30/2027', 'Cumartesi', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (34, '1/29/2027', 'Cuma', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (35, '1/28/2027', 'Perşembe', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (36, '1/27/2027', 'Çarşamba', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (37, '1/26/2027', 'Salı', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (38, '1/25/2027', 'Pazartesi', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (39, '1/24/2027', 'Pazar', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (40, '1/23/2027', 'Cumartesi', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (41, '1/22/2027', 'Cuma', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (42, '1/21/2027', 'Perşembe', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (43, '1/20/2027', 'Çarşamba', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (44, '1/19/2027', 'Salı', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (45, '1/18/2027', 'Pazartesi', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (46, '1/17/2027', 'Pazar', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (47, '1/16/2027', 'Cumartesi', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (48, '1/15/2027', 'Cuma', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (49, '1/14/2027', 'Perşembe', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (50, '1/13/2027', 'Çarşamba', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (51, '1/12/2027', 'Salı', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (52, '1/11/2027', 'Pazartesi', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (53, '1/10/2027', 'Pazar', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (54, '1/9/2027', 'Cumartesi', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');
INSERT INTO gununduasi VALUES (55, '1/8/2027', 'Cuma', 'اللَّهُمَّ إِنِّي أَسْأَلُكَ الْعَافِيَةَ', 'Allah''ım, senden afiyet dilerim.');
INSERT INTO gununduasi VALUES (56, '1/7/2027', 'Perşembe', 'رَبِّ اشْرَحْ لِي صَدْرِي', 'Rabbim, gönlüme genişlik ver.');
INSERT INTO gununduasi VALUES (57, '1/6/2027', 'Çarşamba', 'حَسْبُنَا اللَّهُ وَنِعْمَ الْوَكِيلُ', 'Allah bize yeter, O ne güzel vekildir.');
INSERT INTO gununduasi VALUES (58, '1/5/2027', 'Salı', 'اللَّهُمَّ اغْفِرْ لِي', 'Allah''ım, beni bağışla.');
INSERT INTO gununduasi VALUES (59, '1/4/2027', 'Pazartesi', 'رَبِّ زِدْنِي عِلْمًا', 'Rabbim, ilmimi artır.');
INSERT INTO gununduasi VALUES (60, '1/3/2027', 'Pazar', 'رَبَّنَا آتِنَا فِي الدُّنْيَا حَسَنَةً', 'Rabbimiz, bize dünyada iyilik ver.');
INSERT INTO gununduasi VALUES (61, '1/2/2027', 'Cumartesi', 'اللَّهُمَّ اهْدِنَا', 'Allah''ım, bizi doğru yola ilet.');
INSERT INTO gununduasi VALUES (62, '1/1/2027', 'Cuma', 'رَبَّنَا تَقَبَّلْ مِنَّا', 'Rabbimiz, bizden kabul buyur.');

-- state 1 marks a deed chosen in KisiselHasenatEkle. Ids from 11 on are the user's own
-- extra deeds, the ones EkstraHasenatAyarla renames.
CREATE TABLE hasenat (_id INTEGER PRIMARY KEY, name TEXT, state INTEGER);
INSERT INTO hasenat VALUES (1, 'Farz Namaz', 0);
INSERT INTO hasenat VALUES (2, 'Nafile Namaz', 0);
INSERT INTO hasenat VALUES (3, 'Kur''an Okuma', 0);
INSERT INTO hasenat VALUES (4, 'Zikir', 0);
INSERT INTO hasenat VALUES (5, 'Tesbihat', 0);
INSERT INTO hasenat VALUES (6, 'Salavat', 0);
INSERT INTO hasenat VALUES (7, 'İstiğfar', 0);
INSERT INTO hasenat VALUES (8, 'Dua', 0);
INSERT INTO hasenat VALUES (9, 'Sadaka', 0);
INSERT INTO hasenat VALUES (10, 'Oruç', 0);
INSERT INTO hasenat VALUES (11, 'Ekstra Görev 1', 0);
INSERT INTO hasenat VALUES (12, 'Ekstra Görev 2', 0);
INSERT INTO hasenat VALUES (13, 'Ekstra Görev 3', 0);

-- One row per chosen deed and day; date is dd-MM-yyyy.
CREATE TABLE rapor (id INTEGER PRIMARY KEY, hasenat_id INTEGER, date TEXT, value INTEGER);

-- Ids 1-15 are built in and cannot be deleted; zikir_esigi is read as integer text.
CREATE TABLE zikirler (id INTEGER PRIMARY KEY, zikir_adi TEXT, zikir_esigi TEXT);
INSERT INTO zikirler VALUES (1, 'Sübhanallah', '33');
INSERT INTO zikirler VALUES (2, 'Elhamdülillah', '33');
INSERT INTO zikirler VALUES (3, 'Allahu Ekber', '34');
INSERT INTO zikirler VALUES (4, 'La ilahe illallah', '100');
INSERT INTO zikirler VALUES (5, 'Estağfirullah', '100');
INSERT INTO zikirler VALUES (6, 'Allahümme salli ala Muhammed', '100');
INSERT INTO zikirler VALUES (7, 'Sübhanallahi ve bihamdihi', '100');
INSERT INTO zikirler VALUES (8, 'La havle vela kuvvete illa billah', '100');
INSERT INTO zikirler VALUES (9, 'Hasbünallahu ve ni''mel vekil', '100');
INSERT INTO zikirler VALUES (10, 'Bismillahirrahmanirrahim', '100');
INSERT INTO zikirler VALUES (11, 'Ya Latif', '129');
INSERT INTO zikirler VALUES (12, 'Ya Rahman', '100');
INSERT INTO zikirler VALUES (13, 'Ya Rahim', '100');
INSERT INTO zikirler VALUES (14, 'Ya Hayyu Ya Kayyum', '100');
INSERT INTO zikirler VALUES (15, 'Ya Vedud', '100');

-- The monthly statement days: date dd/MM/yyyy at column 0, time at column 1.
CREATE TABLE localpush (tarih TEXT, saat TEXT);
INSERT INTO localpush VALUES ('31/01/2026', '21:00');
INSERT INTO localpush VALUES ('28/02/2026', '21:00');
INSERT INTO localpush VALUES ('31/03/2026', '21:00');
INSERT INTO localpush VALUES ('30/04/2026', '21:00');
INSERT INTO localpush VALUES ('31/05/2026', '21:00');
INSERT INTO localpush VALUES ('30/06/2026', '21:00');
INSERT INTO localpush VALUES ('31/07/2026', '21:00');
INSERT INTO localpush VALUES ('31/08/2026', '21:00');
INSERT INTO localpush VALUES ('30/09/2026', '21:00');
INSERT INTO localpush VALUES ('31/10/2026', '21:00');
INSERT INTO localpush VALUES ('30/11/2026', '21:00');
INSERT INTO localpush VALUES ('31/12/2026', '21:00');
INSERT INTO localpush VALUES ('31/01/2027', '21:00');
INSERT INTO localpush VALUES ('28/02/2027', '21:00');
INSERT INTO localpush VALUES ('31/03/2027', '21:00');
INSERT INTO localpush VALUES ('30/04/2027', '21:00');
INSERT INTO localpush VALUES ('31/05/2027', '21:00');
INSERT INTO localpush VALUES ('30/06/2027', '21:00');
INSERT INTO localpush VALUES ('31/07/2027', '21:00');
INSERT INTO localpush VALUES ('31/08/2027', '21:00');
INSERT INTO localpush VALUES ('30/09/2027', '21:00');
INSERT INTO localpush VALUES ('31/10/2027', '21:00');
INSERT INTO localpush VALUES ('30/11/2027', '21:00');
INSERT INTO localpush VALUES ('31/12/2027', '21:00');

CREATE TABLE localpushalarm (id INTEGER PRIMARY KEY, tarih TEXT);

CREATE TABLE ezanseslidualar (id INTEGER PRIMARY KEY, name TEXT, path TEXT);

CREATE TABLE ezanvideo (id INTEGER PRIMARY KEY, name TEXT, path TEXT);
