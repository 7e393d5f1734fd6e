INSERT INTO USERS (ID, NAME, EMAIL, AVATAR) VALUES (1, 'Ada', 'ada@example.com', '');
INSERT INTO USERS (ID, NAME, EMAIL, AVATAR) VALUES (2, 'Ben', 'ben@example.com', '');
INSERT INTO USERS (ID, NAME, EMAIL, AVATAR) VALUES (3, 'Cleo', 'cleo@example.com', '');
INSERT INTO USERS (ID, NAME, EMAIL, AVATAR) VALUES (4, 'Dan', 'dan@example.com', '');
INSERT INTO USERS (ID, NAME, EMAIL, AVATAR) VALUES (5, 'Eve', 'eve@example.com', '');
