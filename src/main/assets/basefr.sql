-- The dictionary shipped as basefr.db. Rebuild it from the project's root with:
--   rm -f src/main/assets/basefr.db && sqlite3 src/main/assets/basefr.db < src/main/assets/basefr.sql
-- Name4Search is the name in lower case without accents: search and the letter index rely on it.
CREATE TABLE dictionary (
    _id INTEGER PRIMARY KEY,
    Name TEXT,
    Definition TEXT,
    Url TEXT,
    Name4Search TEXT,
    is_favorites INTEGER DEFAULT 0
);
INSERT INTO dictionary (Name, Definition, Url, Name4Search, is_favorites) VALUES
('Abcès', 'Amas de <b>pus</b> dans une cavité creusée dans un tissu.<br>Se soigne par drainage, parfois avec des antibiotiques.', 'abces', 'abces', 0),
('Acné', 'Maladie de la peau qui touche les <i>follicules pilo-sébacés</i> : points noirs, boutons, surtout à l''adolescence.', 'acne', 'acne', 0),
('Anémie', 'Baisse du taux d''<b>hémoglobine</b> dans le sang.<br>Signes : pâleur, fatigue, essoufflement.', 'anemie', 'anemie', 0),
('Bronchite', 'Inflammation des <b>bronches</b>, le plus souvent virale, avec toux et crachats.', 'bronchite', 'bronchite', 0),
('Cataracte', 'Le <b>cristallin</b> devient opaque, et la vue baisse peu à peu.<br>Se traite par chirurgie.', 'cataracte', 'cataracte', 0),
('Diabète', 'Maladie où le <b>sucre</b> reste trop élevé dans le sang (<i>hyperglycémie</i> chronique).', 'diabete', 'diabete', 0),
('Éruption', 'Apparition de <i>lésions</i> sur la peau ou les muqueuses : boutons, taches, plaques.', 'eruption', 'eruption', 0),
('Fièvre', 'Température du corps au-dessus de <b>38 °C</b>, signe fréquent d''une infection.', 'fievre', 'fievre', 0),
('Gastrite', 'Inflammation de la muqueuse de l''<b>estomac</b>.<br>Brûlures, nausées.', 'gastrite', 'gastrite', 0),
('Hépatite', 'Inflammation du <b>foie</b>, souvent due à un virus (A, B, C).', 'hepatite', 'hepatite', 0),
('Migraine', 'Mal de tête fort, souvent d''un seul côté, parfois précédé d''une <i>aura</i>.', 'migraine', 'migraine', 0),
('Otite', 'Inflammation de l''<b>oreille</b>, fréquente chez l''enfant.', 'otite', 'otite', 0),
('Rougeole', 'Maladie virale très contagieuse : <b>fièvre</b>, puis taches rouges sur tout le corps.', 'rougeole', 'rougeole', 0);
