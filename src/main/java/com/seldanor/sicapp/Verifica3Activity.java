package com.seldanor.sicapp;

// SKELETON: to be completed
public class Verifica3Activity extends FormVerificaActivity {
}
