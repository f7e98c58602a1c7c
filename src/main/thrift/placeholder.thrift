struct Dummy { 1: string x }
